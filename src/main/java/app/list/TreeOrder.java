/*
 * Comparator for strings in natural order, so runs of digits compare by numeric size and not
 * character by character. compareNatural first lowercases mixed-case inputs, then walks both
 * strings, skipping spaces and leading zeros and handing digit runs to compareDigitRuns.
 * charAtOrNul pads past the end with NUL, which ends every loop.
 */
package app.list;

import java.util.Comparator;

public class TreeOrder implements Comparator
{

    /**
     * NUL is neither a digit nor a space character, so the skip loops and digit checks stop at the
     * end of a string.
     */
    static char charAtOrNul(String s, int index)
    {
        char result;

        if(index >= s.length())
            result = 0x00;
        else
            result = s.charAt(index);

        return result;
    }

    //Perform a "natural sort," with correct resolution of numbers and ignored 0's.
    public int compareNatural(String s1, String s2)
    {
        int comparison, result;

        // Strings that differ ignoring case are compared lowercased in the default locale; strings
        // equal ignoring case but differing in case stay case-sensitive, so "ABC" against "abc"
        // gives -1 because 'A' (65) is below 'a' (97).
        if(!(s1.toLowerCase().equals(s1) && s2.toLowerCase().equals(s2)) &&
            !s1.equalsIgnoreCase(s2))
            result = compareNatural(s1.toLowerCase(),
                                    s2.toLowerCase());
        else
        {
            for(int i1 = 0, i2 = 0;;)
            {
                int zeroCount1, zeroCount2;
                char a, b;

                a = charAtOrNul(s1, i1);
                b = charAtOrNul(s2, i2);

                //Skip over leading 0's and whitespace.
                zeroCount1 = 0;
                // The zero count resets on a space and is recomputed each pass, so it holds only
                // zeros skipped just before the current character.
                while(Character.isSpaceChar(a) || a == '0')
                {
                    if(a == '0')
                        zeroCount1++;
                    else
                        zeroCount1 = 0;
                    a = charAtOrNul(s1, ++i1);
                }
                zeroCount2 = 0;
                while(Character.isSpaceChar(b) || b == '0')
                {
                    if(b == '0')
                        zeroCount2++;
                    else
                        zeroCount2 = 0;
                    b = charAtOrNul(s2, ++i2);
                }

                comparison = 0;
                if(Character.isDigit(a) && Character.isDigit(b))
                {
                    String t1, t2;

                    t1 = s1.substring(i1);
                    t2 = s2.substring(i2);
                    // A difference in digit runs decides the result; if the runs match, the loop
                    // goes on and compares their first digits, which are equal.
                    comparison = compareDigitRuns(t1, t2);
                    if(comparison != 0)
                        break;
                }
                if (a == 0x00 && b == 0x00)
                {
                    // Only zeros skipped just before both ends count, so "x0" against "x" gives 1
                    // - 0 = 1, while "a01" against "a1" gives 0 because that zero was skipped
                    // earlier.
                    comparison = zeroCount1 - zeroCount2;
                    break;
                }
                //No other special conditions to handle...
                else if(a < b)
                {
                    comparison = -1;
                    break;
                }
                else if(a > b)
                {
                    comparison = 1;
                    break;
                }

                ++i1;
                ++i2;
            }

            result = comparison;
        }

        return result;
    }

    /**
     * A longer digit run always wins, and between runs of equal length the first differing digit
     * decides: "12" against "9" first records -1 for 1 < 9, then 1 because "9" ends first; "123x"
     * against "129" gives -1.
     */
    int compareDigitRuns(String s1, String s2)
    {
        int i1 = 0, i2 = 0, comparison = 0;

        for(;;)
        {
            char a = charAtOrNul(s1, i1);
            char b = charAtOrNul(s2, i2);

            // Both runs ended together, so the digit comparison recorded so far stands.
            if(!Character.isDigit(a) && !Character.isDigit(b))
                break;

            if (!Character.isDigit(a))
            {
                comparison = -1;
                break;
            }
            else if (!Character.isDigit(b))
            {
                comparison = 1;
                break;
            }
            else
            {
                // Only the first differing digit is kept; later digits matter only through run
                // length.
                if(a < b)
                {
                    if(comparison == 0)
                        comparison = -1;
                }
                else if(a > b)
                {
                    if(comparison == 0)
                        comparison = 1;
                }
                else if(a == 0x00 && b == 0x00)
                    break;
            }

            ++i1;
            ++i2;
        }

        return comparison;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        int result;

        // Non-String arguments throw ClassCastException and null arguments throw
        // NullPointerException.
        result = compareNatural((String) o1, (String) o2);

        return result;
    }
}
