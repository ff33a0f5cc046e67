/*
 * Names the three known viewers, maps each to the mod id it loads under, and answers whether a
 * viewer's mod is loaded and whether the client preference allows it.
 */
package net.alrinix.recipeitemsync.viewer;

import java.util.List;
import java.util.Map;

import net.alrinix.recipeitemsync.config.ClientConfigSheet;
import net.alrinix.recipeitemsync.config.ViewerPreference;
import net.neoforged.fml.ModList;

public final class ViewerRegistry {
	public static final String JEI = "jei";
	public static final String REI = "rei";
	public static final String EMI = "emi";
	public static final List<String> KNOWN_VIEWERS = List.of(JEI, REI, EMI);
	public static final Map<String, String> MOD_IDS = Map.of(
			JEI, "jei",
			REI, "roughlyenoughitems",
			EMI, "emi");

	private ViewerRegistry() {
	}

	public static boolean isInstalled(String viewerId) {
		String modId = MOD_IDS.get(viewerId);
		// An id missing from MOD_IDS has no mod to check and counts as not installed.
		return modId != null && ModList.get().isLoaded(modId);
	}

	public static boolean isEnabled(String viewerId) {
		ViewerPreference preference = ClientConfigSheet.get().viewerPreference();
		// AUTO and ALL enable every id, including ones outside KNOWN_VIEWERS; a single-viewer
		// preference enables only that id, so with REI selected "jei" returns false.
		return switch (preference) {
			case AUTO, ALL -> true;
			case JEI -> JEI.equals(viewerId);
			case REI -> REI.equals(viewerId);
			case EMI -> EMI.equals(viewerId);
		};
	}
}
