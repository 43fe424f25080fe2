/*
 * A device-category report that adds a list of affected packages. It prefixes the list to the
 * description and writes it to a parcel after the base fields, and ReportCreator reads them back
 * in that order. extras and badCertificates are not parceled.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.calveria.log.KLog;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class ThreatReport extends Report {
	public static final Parcelable.Creator<ThreatReport> CREATOR;
	public ArrayList<AppInfo> reportPackages;
	public ArrayList<String> extras;
	public final ArrayList<X509Certificate> badCertificates = new ArrayList<>();

	/**
	 * The description is the bracketed package list, when there is one, followed directly by
	 * reportText with no separator.
	 */
	public final void setDetails(final String reportText) {
		final StringBuilder sb = new StringBuilder();
		if (this.reportPackages != null && !this.reportPackages.isEmpty()) {
			sb.append(String.format("[Affected Packages %s]", JoinUtils.join(this.reportPackages, ",")));
		}
		sb.append(String.format("%s", reportText));
		super.setDescription(sb.toString(), true);
		KLog.d(sb);
	}

	public final void reset() {
		this.reportPackages = new ArrayList<AppInfo>();
		this.extras = new ArrayList();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeList(this.reportPackages);
	}

	/**
	 * Replaces the contents in place and relies on reset having created the list.
	 */
	public final void setPackages(final List<AppInfo> array) {
		this.reportPackages.clear();
		this.reportPackages.addAll(array);
	}

	public ThreatReport() {
		super();
		this.setType(ThreatCategory.DEVICE);
		this.reset();
	}

	static {
		CREATOR = new ReportCreator();
	}
}
