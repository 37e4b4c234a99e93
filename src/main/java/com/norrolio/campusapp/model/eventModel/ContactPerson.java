/*
 * Pairs an event's contact name and number; Event.parse builds one for every parsed event and
 * writes it into the Event's Parcel as a nested Parcelable. Both fields are set only by the
 * constructors, since there are no setters.
 */
package com.norrolio.campusapp.model.eventModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact person of an event. Name and number may be null.
 */
public class ContactPerson implements Parcelable {

    private String name;
    private String number;

    public ContactPerson(String name, String number) {
        this.name = name;
        this.number = number;
    }

    protected ContactPerson(Parcel in) {
        // Reads name then number, the order writeToParcel writes them; a null written by
        // writeString comes back null.
        name = in.readString();
        number = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "ContactPerson{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }

    public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
        @Override
        public ContactPerson createFromParcel(Parcel in) {
            return new ContactPerson(in);
        }

        @Override
        public ContactPerson[] newArray(int size) {
            return new ContactPerson[size];
        }
    };
}
