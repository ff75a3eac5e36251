/*
 * Rebuilds a ContactInfo from a Parcel: a PersonName, two strings, arrays of Phone, Email and
 * Address, and a string array, each read by field id until the header's end position. The nested
 * name and every typed-array element are decoded with that element type's CREATOR.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.Address;
import com.google.android.gms.vision.barcode.Barcode.ContactInfo;
import com.google.android.gms.vision.barcode.Barcode.Email;
import com.google.android.gms.vision.barcode.Barcode.PersonName;
import com.google.android.gms.vision.barcode.Barcode.Phone;

import common.parcel.ParcelReader;

public final class ContactInfoCreator
  implements Parcelable.Creator
{
  public ContactInfoCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    String field3 = null;
    String field4 = null;
    // Array fields stay null, not empty, when their id is absent from the parcel.
    Phone[] phones = null;
    Email[] emails = null;
    String[] field7 = null;
    Address[] addresses = null;
    PersonName personName = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      // Ids are matched in any order; anything outside 2 to 8 is handed to skipField.
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
        break;
      case 8: 
        addresses = (Address[])ParcelReader.createTypedArray(parcel, header, Address.CREATOR);
        break;
      case 7: 
        field7 = ParcelReader.createStringArray(parcel, header);
        break;
      case 6: 
        emails = (Email[])ParcelReader.createTypedArray(parcel, header, Email.CREATOR);
        break;
      case 5: 
        phones = (Phone[])ParcelReader.createTypedArray(parcel, header, Phone.CREATOR);
        break;
      case 4: 
        field4 = ParcelReader.createString(parcel, header);
        break;
      case 3: 
        field3 = ParcelReader.createString(parcel, header);
        break;
      case 2: 
        personName = (PersonName)ParcelReader.createTypedObject(parcel, header, PersonName.CREATOR);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    // The constructor takes values in id order 2 to 8. So the PersonName under id 2 comes first,
    // ahead of field3, even though it is declared last.
    return new ContactInfo(personName, field3, field4, phones, emails, field7, addresses);
  }
  
  public final Object[] newArray(int size)
  {
    return new ContactInfo[size];
  }
}
