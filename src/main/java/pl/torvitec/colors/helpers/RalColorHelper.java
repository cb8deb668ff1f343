/*
 * Loads the RAL color and group tables from Android string-array resources into arrays. Each color
 * is linked to the first group whose code prefixes the color's code. Colors can then be looked up
 * by position, by code, or as the nearest RAL color to an RGB value by Euclidean distance.
 */
package pl.torvitec.colors.helpers;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import pl.torvitec.colors.R;
import pl.torvitec.colors.domain.RalColor;
import pl.torvitec.colors.domain.additional.RalGroup;

public class RalColorHelper {
  private RalGroup[] ralGroups;
  private RalColor[] ralColors;
  private Map<RalColor, RalGroup> colorGroupRelation;

  private RalColorHelper(Context context) {
    this.context = context;
    initializeRalArray();
  }

  private Context context;

  /**
   * Plain array access, so an index outside 0..getQuantity()-1 throws.
   */
  public RalColor getRalColorOnPosition(int position) {
    return ralColors[position];
  }

  /**
   * @param ralCode code of the searched color
   * @return null in case of no color with such code
   */
  public RalColor getColorByRalCode(String ralCode) {
    // Linear scan that returns the first color with an equal code.
    for (RalColor ralColor : ralColors) {
      if (ralColor.getCode().equals(ralCode)) {
        return ralColor;
      }
    }
    return null;
  }

  public RalColor getRalColor(int color){
    return getRalColor(Color.red(color), Color.green(color) ,Color.blue(color));
  }

  public RalColor getRalColor(int red, int green, int blue) {

    // Seeds the search with the first color, so a non-empty table always yields a result.
    RalColor minColor = ralColors[0];
    int R = Color.red(minColor.toColor());
    int G = Color.green(minColor.toColor());
    int B = Color.blue(minColor.toColor());
    double min = Math.sqrt(Math.pow(red - R, 2) + Math.pow(green - G, 2) + Math.pow(blue - B, 2));
    for (int i = 1; i < ralColors.length; i++) {
      RalColor ralColor = ralColors[i];
      int cR = Color.red(ralColor.toColor());
      int cG = Color.green(ralColor.toColor());
      int cB = Color.blue(ralColor.toColor());
      double curr = Math.sqrt(Math.pow(red - cR, 2) + Math.pow(green - cG, 2) + Math.pow(blue - cB, 2));
      // Exact match short-circuits the scan.
      if (curr == 0) {
        return ralColor;
      }
      // Strict comparison keeps the earlier color on equal distances.
      if (curr < min) {
        min = curr;
        minColor = ralColor;
      }
    }

    return minColor;
  }

  public int getQuantity() {
    return ralColors.length;
  }


  public RalGroup[] getRalGroups() {
    return ralGroups;
  }

  /**
   * Returns null for a color that matched no group prefix.
   */
  public RalGroup getGroup(RalColor ralColor){
    return colorGroupRelation.get(ralColor);
  }

  private void initializeRalArray() {
    String[] codes = context.getResources().getStringArray(R.array.ral_codes);
    String[] names = context.getResources().getStringArray(R.array.ral_names);
    String[] hexs = context.getResources().getStringArray(R.array.ral_hexes);
    String[] groupCodes = context.getResources().getStringArray(R.array.ral_group_codes);
    String[] groupNames = context.getResources().getStringArray(R.array.ral_group_names);
    String[] groupHexes = context.getResources().getStringArray(R.array.ral_group_hexes);
    // Mismatched resource arrays are truncated to the shortest one, so extra entries are ignored.
    int colorArraySize = Math.min(Math.min(codes.length, names.length), hexs.length);
    int groupArraySize = Math.min(Math.min(groupCodes.length, groupNames.length), groupHexes.length);
    Map<String, RalGroup> groupMap = new HashMap<>();
    colorGroupRelation = new HashMap<>();

    this.ralGroups = new RalGroup[groupArraySize];
    for (int i = 0; i < groupArraySize; i++) {
      String groupCode = groupCodes[i];
      RalGroup group = new RalGroup(Color.parseColor(groupHexes[i]), groupCodes[i], groupNames[i]);
      ralGroups[i] = group;
      groupMap.put(groupCode, group);
    }
    this.ralColors = new RalColor[colorArraySize];
    for (int i = 0; i < colorArraySize; i++) {
      String code = codes[i];
      RalColor ralColor = new RalColor(Color.parseColor(hexs[i]), names[i], code, hexs[i], i);
      ralColors[i] = ralColor;
      // Groups are tried in resource order; only the first prefix match is used, and a color with
      // no match gets no group.
      for (int j = 0; j < groupArraySize; j++) {
        if (code.startsWith(groupCodes[j])) {
          RalGroup group = groupMap.get(groupCodes[j]);
          group.getColors().add(ralColor);
          colorGroupRelation.put(ralColor, group);
          break;
        }
      }
    }
  }
}
