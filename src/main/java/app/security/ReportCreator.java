/*
 * Rebuilds a ThreatReport from a parcel. It reads the base fields through Report.CREATOR,
 * recreates the report with Report.create, then reads the package list that
 * ThreatReport.writeToParcel writes after them.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ReportCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		Report base = Report.CREATOR.createFromParcel(parcel);
		ThreatReport report = ((ThreatReport) Report.create(base.type, base.source, base.option, base.message, base.flags, base.tags));
		ArrayList packages = new ArrayList();
		parcel.readList(packages, AppInfo.class.getClassLoader());
		report.setPackages(packages);
		return report;
	}

	@Override
	public final Object[] newArray(int size) {
		return new ThreatReport[size];
	}
}
