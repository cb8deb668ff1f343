/*
 * Loads the RAL color table and its groups from parallel string-array resources once, at
 * construction, and answers lookups over them. Colors can be fetched by position, by code, or as
 * the nearest entry to an RGB value by Euclidean distance, and each color is linked to the group
 * whose code prefixes its own.
 */
package pl.torvitec.colorharmony.colors.helpers;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.domain.RalColor;
import pl.torvitec.colorharmony.colors.domain.RalGroup;

public class RalColorHelper {
    private RalColor[] ralColors;
    private final Context context;
    private Map<RalColor, RalGroup> colorGroupRelation;
    private RalGroup[] ralGroups;

    public RalColorHelper(Context context) {
        this.context = context;

        initializeRalArray();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a position outside 0..getQuantity()-1.
     */
    public RalColor getRalColorOnPosition(int position) {
        return ralColors[position];
    }

    /**
     * Linear scan by exact code match; returns null when no color has that code.
     */
    public RalColor getColorByRalCode(String code) {
        for (RalColor ralColor : ralColors) {
            if (ralColor.getCode().equals(code)) {
                return ralColor;
            }
        }
        return null;
    }

    public RalColor getRalColor(int argbColor) {
        return getRalColor(Color.red(argbColor), Color.green(argbColor), Color.blue(argbColor));
    }

    /**
     * Needs at least one color loaded. Ties keep the earlier entry because only a strictly smaller
     * distance replaces the current best; an exact match at a later entry returns at once.
     */
    public RalColor getRalColor(int R, int G, int B) {
        double distance;
        RalColor nearestRalColor = ralColors[0];

        int ralR = Color.red(nearestRalColor.toColor());
        int ralG = Color.green(nearestRalColor.toColor());
        int ralB = Color.blue(nearestRalColor.toColor());

        distance = Math.sqrt(Math.pow(R - ralR, 2) + Math.pow(G - ralG, 2) + Math.pow(B - ralB, 2));

        for (int i = 1; i < ralColors.length; i++) {
            RalColor ralColor = ralColors[i];

            ralR = Color.red(ralColor.toColor());
            ralG = Color.green(ralColor.toColor());
            ralB = Color.blue(ralColor.toColor());

            double candidateDistance = Math.sqrt(Math.pow(R - ralR, 2) + Math.pow(G - ralG, 2) + Math.pow(B - ralB, 2));

            if (candidateDistance == 0) return ralColor;

            if (candidateDistance < distance) {
                distance = candidateDistance;
                nearestRalColor = ralColor;
            }
        }

        return nearestRalColor;
    }

    public int getQuantity() {
        return ralColors.length;
    }

    /**
     * Returns the internal array itself, so changes made by a caller show up here too.
     */
    public RalGroup[] getRalGroups() {
        return ralGroups;
    }

    /**
     * Returns null for a color no group code prefixes.
     */
    public RalGroup getGroup(RalColor ralColor) {
        return colorGroupRelation.get(ralColor);
    }

    private void initializeRalArray() {
        final String[] ralIds = context.getResources().getStringArray(R.array.ral_codes);
        final String[] ralColorNames = context.getResources().getStringArray(R.array.ral_names);
        final String[] ralColorValues = context.getResources().getStringArray(R.array.ral_hexes);

        final String[] ralGroupIds = context.getResources().getStringArray(R.array.ral_group_codes);
        final String[] ralGroupColorNames = context.getResources().getStringArray(R.array.ral_group_names);
        final String[] ralGroupColorValues = context.getResources().getStringArray(R.array.ral_group_hexes);

        // Each table is cut to its shortest array, so a longer array's extra entries are ignored
        // instead of causing an index error.
        final int ralIdsLength = Math.min(ralIds.length, Math.min(ralColorNames.length, ralColorValues.length));
        final int ralGroupIdsLength = Math.min(ralGroupIds.length, Math.min(ralGroupColorNames.length, ralGroupColorValues.length));

        Map<String, RalGroup> ralGroupsMap = new HashMap<String, RalGroup>();
        colorGroupRelation = new HashMap<RalColor, RalGroup>();

        ralGroups = new RalGroup[ralGroupIdsLength];

        for (int i = 0; i < ralGroupIdsLength; i++) {
            String ralGroupId = ralGroupIds[i];
            // Color.parseColor throws IllegalArgumentException for a hex string it can't parse,
            // which would fail construction.
            RalGroup ralGroup = new RalGroup(Color.parseColor(ralGroupColorValues[i]), ralGroupId, ralGroupColorNames[i]);

            ralGroups[i] = ralGroup;
            ralGroupsMap.put(ralGroupId, ralGroup);
        }

        ralColors = new RalColor[ralIdsLength];

        for (int i = 0; i < ralIdsLength; i++) {
            String ralCode = ralIds[i];

            RalColor ralColor = new RalColor(Color.parseColor(ralColorValues[i]), ralColorNames[i], ralCode, ralColorValues[i], i);

            ralColors[i] = ralColor;

            // A color joins the first group, in array order, whose code is a prefix of its own
            // code; if one group code prefixes another, the earlier-listed group wins.
            for (int j = 0; j < ralGroupIdsLength; j++) {
                if (ralCode.startsWith(ralGroupIds[j])) {
                    RalGroup ralGroup = ralGroupsMap.get(ralGroupIds[j]);
                    ralGroup.getColors().add(ralColor);

                    colorGroupRelation.put(ralColor, ralGroup);

                    break;
                }
            }
        }
    }
}
