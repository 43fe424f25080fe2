/*
 * Rebuilds a NetworkResult from a parcel. It reads the base Report through Report.CREATOR, creates
 * the instance with Report.create, then reads the network fields in the order
 * NetworkResult.writeToParcel wrote them.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class NetworkResultCreator implements Parcelable.Creator<NetworkResult> {
    @Override
    public NetworkResult createFromParcel(Parcel in) {
        Report res = Report.CREATOR.createFromParcel(in);

        // This cast depends on Report.create returning a NetworkResult for the parceled type.
        NetworkResult holder = (NetworkResult) Report.create(res.type, res.source, res.option, res.message, res.flags, res.tags);
        holder.ssid = in.readString();
        holder.macAddress = in.readString();
        holder.open = in.readInt() == 1;
        // The certificate arrays go through the setters, so the result keeps its own copies.
        holder.setCertIssuers(in.createStringArray());
        holder.setCertSubjects(in.createStringArray());
        holder.setCertSha1s(in.createStringArray());
        holder.benchmarkUrl = in.readString();
        holder.benchmarkPin = in.readString();
        holder.wireResponse = in.readString();
        holder.wireCertificate = in.readString();
        holder.responseTime = in.readInt();

        // ARP entries are read with no class loader into a temporary list, and they replace the
        // holder's list only when at least one entry arrived. If the parceled list is empty,
        // holder.arpEntries stays as Report.create left it.
        ArrayList temp = new ArrayList();
        in.readList(temp, null);

        if (!temp.isEmpty()) {
            holder.arpEntries.clear();
            holder.arpEntries.addAll(temp);
        }

        return holder;
    }

    @Override
    public NetworkResult[] newArray(int size) {
        return new NetworkResult[size];
    }
}
