package pl.torvitec.colors.domain.additional;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colors.domain.RalColor;

/**
 * Group of RAL Classic colors whose codes start with the group code.
 */
public class RalGroup {
	private int color;
	private String code;
	private String name;
	/**
	 * Starts empty; the group's colors are added after construction.
	 */
	private List<RalColor> colors = new ArrayList<>();

	public RalGroup(int color, String code, String name) {
		this.color = color;
		this.code = code;
		this.name = name;
	}

	/**
	 * @return representative color of the group as integer
	 */
	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public List<RalColor> getColors() {
		return colors;
	}
}
