/*
 * Wraps one scanned beacon with its profile and device address, and holds either an iBeacon or an
 * Eddystone device. The profile decides which device field is written to and read from a parcel:
 * the profile ordinal comes first, then the address, then only the matching device. A device
 * stored in the field that doesn't match the profile is dropped by a parcel round trip and reads
 * back as null. Equality and hashing use all four fields.
 */
package com.dorromex.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Beacon event emitted by a le scanner
 */
public class BeaconEvent implements Parcelable {
	/**
	 * Filled for IBEACON events; the constructor leaves both device fields null until a setter
	 * fills one.
	 */
	private AppleBeaconDevice mAppleBeaconDevice;
	private EddystoneBeaconDevice mEddystoneBeaconDevice;
	private BeaconProfile mDeviceProfile;
	private String mDeviceAddress;

	public BeaconEvent(BeaconProfile deviceProfile, String deviceAddress) {
		this.mDeviceProfile = deviceProfile;
		this.mDeviceAddress = deviceAddress;
	}

	protected BeaconEvent(Parcel in) {
		// The profile must be read first because it chooses which device follows in the parcel.
		mDeviceProfile = BeaconProfile.values()[in.readInt()];
		mDeviceAddress = in.readString();

		if (BeaconProfile.IBEACON == mDeviceProfile) {
			mAppleBeaconDevice = in.readParcelable(AppleBeaconDevice.class.getClassLoader());
		} else if (BeaconProfile.EDDYSTONE == mDeviceProfile) {
			mEddystoneBeaconDevice = in.readParcelable(EddystoneBeaconDevice.class.getClassLoader());
		}
	}

	public static final Creator<BeaconEvent> CREATOR = new Creator<BeaconEvent>() {
		@Override
		public BeaconEvent createFromParcel(Parcel in) {
			return new BeaconEvent(in);
		}

		@Override
		public BeaconEvent[] newArray(int size) {
			return new BeaconEvent[size];
		}
	};

	public BeaconProfile getBeaconProfile() {
		return mDeviceProfile;
	}

	public AppleBeaconDevice getAppleBeaconDevice() {
		return mAppleBeaconDevice;
	}

	public void setAppleBeaconDevice(AppleBeaconDevice device) {
		mAppleBeaconDevice = device;
	}

	public EddystoneBeaconDevice getEddystoneBeaconDevice() {
		return mEddystoneBeaconDevice;
	}

	public void setEddystoneBeaconDevice(EddystoneBeaconDevice device) {
		mEddystoneBeaconDevice = device;
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor: profile ordinal, address, then the one
		// device the profile selects.
		dest.writeInt(mDeviceProfile.ordinal());
		dest.writeString(mDeviceAddress);

		if (mDeviceProfile == BeaconProfile.IBEACON) {
			dest.writeParcelable(mAppleBeaconDevice, flags);
		} else if (mDeviceProfile == BeaconProfile.EDDYSTONE) {
			dest.writeParcelable(mEddystoneBeaconDevice, flags);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BeaconEvent that = (BeaconEvent) o;

		// Devices are compared by their own equals, so two events for the same address and profile
		// are unequal only when those devices differ by identity fields, such as UUID, major and
		// minor for iBeacons.
		if (mAppleBeaconDevice != null ? !mAppleBeaconDevice.equals(that.mAppleBeaconDevice) : that.mAppleBeaconDevice != null)
			return false;
		if (mEddystoneBeaconDevice != null ? !mEddystoneBeaconDevice.equals(that.mEddystoneBeaconDevice) : that.mEddystoneBeaconDevice != null)
			return false;
		if (mDeviceProfile != that.mDeviceProfile) return false;
		return mDeviceAddress != null ? mDeviceAddress.equals(that.mDeviceAddress) : that.mDeviceAddress == null;

	}

	@Override
	public int hashCode() {
		int result = mAppleBeaconDevice != null ? mAppleBeaconDevice.hashCode() : 0;
		result = 31 * result + (mEddystoneBeaconDevice != null ? mEddystoneBeaconDevice.hashCode() : 0);
		result = 31 * result + (mDeviceProfile != null ? mDeviceProfile.hashCode() : 0);
		result = 31 * result + (mDeviceAddress != null ? mDeviceAddress.hashCode() : 0);
		return result;
	}

}
