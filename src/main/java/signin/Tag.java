/*
 * Parcelable creator that rebuilds a SignInConfiguration from a parcel, taking a string from field
 * 2 and GoogleSignInOptions from field 5.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import safeparcel.SafeParcelReader;

public final class Tag implements Parcelable.Creator {

	public final SignInConfiguration createFromParcel(Parcel parcel)
	{
		int end = SafeParcelReader.q(parcel);
		String s = null;
		GoogleSignInOptions googlesignInoptions = null;
		do
		{
			// Fields are read until the parcel position reaches end; ids other than 2 and 5 go to
			// the default branch, and a repeated id keeps its last value.
			if(parcel.dataPosition() >= end)
				break;
			int header = SafeParcelReader.k(parcel);
			switch(SafeParcelReader.getFieldId(header))
			{
			default:
				SafeParcelReader.p(parcel, header);
				break;
			case 2:
				s = SafeParcelReader.d(parcel, header);
				break;
			case 5:
				googlesignInoptions = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
				break;
			}
		} while(true);
		SafeParcelReader.h(parcel, end);
		// A field missing from the parcel stays null in the constructed configuration.
		return new SignInConfiguration(s, googlesignInoptions);
	}

	public final SignInConfiguration[] newArray(int size)
	{
		return new SignInConfiguration[size];
	}

	public Tag()
	{
	}
}
