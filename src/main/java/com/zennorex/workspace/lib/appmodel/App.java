/*
 * Parcelable model of an app, with equality based on its package name. writeToParcel writes the
 * package name, version, category and source, then the enabled and pinned flags as ints, then the
 * icon. The Parcel constructor reads these back in the same order, so the two must change
 * together. label and checked are not parcelled.
 */
package com.zennorex.workspace.lib.appmodel;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class App implements Parcelable {
	public Bitmap icon = null;
	public boolean checked = false;
	private String packageName = null;
	private String label;
	private String version = null;
	private boolean enabled = false;
	private boolean pinned = false;
	private String source;
	private String category;


	/**
	 * Rebuilds each unparcelled app through the Parcel constructor.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public App createFromParcel(Parcel parcel) {
			return new App(parcel);
		}

		@Override
		public App[] newArray(int i) {
			return new App[i];
		}
	};
	
	public App(Parcel in) {
		packageName = in.readString();
		version = in.readString();
		category = in.readString();
		source = in.readString();
		// Any value other than 1 reads as false.
		int enabledFlag = in.readInt();
		if(enabledFlag == 1){
			enabled = true;
		} else {
			enabled = false;
		}
		int pinnedFlag = in.readInt();
		if(pinnedFlag == 1){
			pinned = true;
		} else {
			pinned = false;
		}
		// Read with this class's class loader; it yields null when a null icon was written.
		icon = in.readParcelable(getClass().getClassLoader());

	}
	
	public App(String packName){
		packageName = packName;
	}

	public App(String packName, String src){
		packageName = packName;
		source = src;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packageName);
		out.writeString(version);
		out.writeString(category);
		out.writeString(source);
		if(enabled){
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		if(pinned){
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeParcelable(icon, flags);

	}

	public String getPackageName() {
		return packageName;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getSource() { return source; }
	
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Compares only package names, case-sensitively, so apps that differ in version, source or
	 * flags count as equal.
	 */
	@Override
	public boolean equals( Object o ) {
		boolean isIt = false;
		if(o != null && o instanceof App) {
			App app = (App) o;
			if(app != null && packageName.equals(app.getPackageName())){
				isIt = true;
			}
			
		}
		return  isIt;
	}

	/**
	 * Returns the package name, which is null if none was set.
	 */
	@Override
	public String toString() {
		return packageName;
	}
}
