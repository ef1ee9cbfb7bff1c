/*
 * Checks that TreeOrder sorts names naturally: digit runs compare as numbers, so page02b follows
 * Page2 and page10 comes last, and letter case does not decide the order.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TreeOrderTest {

    @SuppressWarnings("unchecked")
    @Test
    public void sortsPageNamesNaturally() {
        List<String> names = new ArrayList<>(Arrays.asList("page10.jpg", "Page2.jpg", "page1.jpg", "page02b.jpg"));
        names.sort(new TreeOrder());
        assertEquals(Arrays.asList("page1.jpg", "Page2.jpg", "page02b.jpg", "page10.jpg"), names);
    }
}
