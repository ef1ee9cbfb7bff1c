package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import safeparcel.SafeParcelReader;

public final class Tag implements Parcelable.Creator {

	public final SignInConfiguration createFromParcel(Parcel parcel)
	{
		Parcel parcel1 = parcel;
		int i = SafeParcelReader.q(parcel1);
		String s = null;
		GoogleSignInOptions googlesignInoptions = null;
		do
		{
			if(parcel1.dataPosition() >= i)
				break;
			int j = SafeParcelReader.k(parcel1);
			switch(SafeParcelReader.getFieldId(j))
			{
			// Ids other than 2 and 5 go to p, so no id makes this loop throw by itself.
			default:
				SafeParcelReader.p(parcel1, j);
				break;
			case 2: // '\002'
				// Fields may arrive in any order; each is matched by its id, and a field that
				// never appears leaves its value null.
				s = SafeParcelReader.d(parcel1, j);
				break;
			case 5: // '\005'
				googlesignInoptions = SafeParcelReader.createParcelable(parcel1, j, GoogleSignInOptions.CREATOR);
				break;
			}
		} while(true);
		SafeParcelReader.h(parcel1, i);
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
