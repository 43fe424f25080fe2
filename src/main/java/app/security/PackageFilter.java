/*
 * Holds package, installer and per-name value-list policies and tests them against the server name
 * and region read from the inherited options. parseEntries and serializeEntries convert entries to
 * and from text with one comma-separated line per name. The match methods read mode, the lists and
 * options at call time, so those must be set first, and matchesPackage needs a non-null server
 * name.
 */
package app.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Locale;

public final class PackageFilter extends LocationCheck {
	public String[] packageList;
	public PolicyMode mode;

	public String[] installerList;
	public final ArrayList<Pair<String, String>> entries = new ArrayList();

	public PackageFilter(final Context context, final TrustedNetwork service) {
		super(context, service);
	}

	/**
	 * Turns each line "name,v1,v2" into (name,v1) and (name,v2), and a line with no values into
	 * (name,""). For "a,x,y\nb" the result is (a,x), (a,y), (b,""). Null or empty text gives an
	 * empty list.
	 */
	public static ArrayList<Pair<String, String>> parseEntries(final String text) {
		final ArrayList result = new ArrayList();
		if (!TextUtils.isEmpty(text)) {
			final String[] rows = text.split("\n");
			for (String row : rows) {
				final String[] aux = row.split(",");
				// Only lines made of commas alone split to an empty array and are dropped; an
				// empty line still yields ("","").
				if (aux.length == 0) {
					continue;
				}
				final String pkg = aux[0];
				int i = 1;
				boolean empty = true;
				while (i < aux.length) {
					result.add(new Pair(pkg, aux[i]));
					++i;
					empty = false;
				}
				if (empty) {
					result.add(new Pair(pkg, ""));
				}
			}
		}
		return result;
	}

	/**
	 * Each entry is lowercased, stripped of colons and trimmed, then compared with the region.
	 * ONLY_ALLOW returns true unless an entry matches ignoring case. DISALLOW returns true only on
	 * an exact match, so the region must itself be lowercase and colon-free. For example, entry
	 * "AA:BB" with region "AABB" gives false in both modes. Any other mode or an empty list also
	 * gives false.
	 */
	public final boolean matchesInstaller() {
		final boolean b = installerList != null && installerList.length > 0;
		boolean allowed = false;
		if (b) {
			if (mode == PolicyMode.ONLY_ALLOW) {
				allowed = true;
				for (String string : installerList) {
					if (options.getRegion() != null && options.getRegion().equalsIgnoreCase(string.toLowerCase(Locale.ROOT).replaceAll(":", "").trim())) {
						allowed = false;
						break;
					}
				}
			} else if (mode == PolicyMode.DISALLOW) {
				allowed = false;
				String[] istre = installerList;
				int length = istre.length, i = 0;
				while (i < length) {
					if (options.getRegion() != null && options.getRegion().equals(istre[i].toLowerCase(Locale.ROOT).replaceAll(":", "").trim())) {
						allowed = true;
						break;
					}
					++i;
				}
			}
		}
		return allowed;
	}

	/**
	 * Uses the same mode logic as matchesInstaller, but compares each package entry exactly with
	 * the server name.
	 */
	public final boolean matchesPackage() {
		final boolean b = packageList != null && packageList.length > 0;
		boolean pkgAllowed = false;
		if (b) {
			if (mode == PolicyMode.ONLY_ALLOW) {
				pkgAllowed = true;
				for (String string : packageList) {
					if (options.getServerName().equals(string)) {
						pkgAllowed = false;
						break;
					}
				}
			} else if (mode == PolicyMode.DISALLOW) {
				pkgAllowed = false;
				String[] packageList = this.packageList;
				int length = packageList.length, i = 0;
				while (i < length) {
					if (options.getServerName().equals(packageList[i])) {
						pkgAllowed = true;
						break;
					}
					++i;
				}
			}
		}
		return pkgAllowed;
	}

	/**
	 * Every entry keyed by the current SSID is checked, and the last one checked decides. An empty
	 * value gives false. A value list containing the BSSID, with colons removed, returns false at
	 * once. Otherwise the result is true.
	 */
	public final boolean matchesEntry() {
		final boolean b = entries != null && !entries.isEmpty();
		boolean macNotAllowed = false;
		if (b) {
			int index = 0;
			macNotAllowed = false;
			while (index < entries.size()) {
				if (entries.get(index).first.equals(options.getServerName())) {
					if (TextUtils.isEmpty(entries.get(index).second)) {
						macNotAllowed = false;
					} else {
						final String[] array = entries.get(index).second.contains(",") ? entries.get(index).second.split(",") : new String[] { entries.get(index).second };
						final int length = array.length;
						int i = 0;
						macNotAllowed = true;
						while (i < length) {
							// a listed value matching the BSSID stops the scan at once
							if (array[i].replace(":", "").equals(options.getRegion())) {
								return false;
							}
							++i;
						}
					}
				}
				++index;
			}
		}
		return macNotAllowed;
	}

	/**
	 * Writes one "first,second" line per pair. A pair ("b","") becomes "b,", which parseEntries
	 * reads back as ("b","").
	 */
	public static String serializeEntries(final ArrayList<Pair<String, String>> entries) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < entries.size(); ++i) {
			sb.append((String) entries.get(i).first);
			sb.append(",");
			sb.append((String) entries.get(i).second);
			sb.append("\n");
		}
		return sb.toString();
	}
}
