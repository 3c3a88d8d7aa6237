// Stands in for Google App Indexing's Thing (Play services can't be had here): the page an action is about.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Objects;

public final class Thing {
	final String name;
	final Uri url;

	private Thing(String name, Uri url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Thing && Objects.equals(name, ((Thing) o).name) && Objects.equals(url, ((Thing) o).url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, url);
	}

	public static final class Builder {
		private String name;
		private Uri url;

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setUrl(Uri url) {
			this.url = url;
			return this;
		}

		public Thing build() {
			return new Thing(name, url);
		}
	}
}
