package pk.com.obbemex.tradingterminal.core.db;

import java.util.Observable;

/**
 * One item of a ticker: the text shown, its tooltip and its colour key (FG_COLOR_POSITIVE,
 * FG_COLOR_NEGATIVE or FG_COLOR_EQUAL). Observers are told when the text or colour changes.
 */
@SuppressWarnings("deprecation")
public class TickerData extends Observable {

	private String id;
	private String label;
	private String tooltip;
	private String color;

	public TickerData(String id, String label, String tooltip) {
		this.id = id;
		this.label = label;
		this.tooltip = tooltip;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** Sets the text shown and tells the observers. */
	public void setLabel(String label) {
		this.label = label;
		setChanged();
		notifyObservers();
	}

	public String getTooltip() {
		return tooltip;
	}

	/** Returns the colour key, or null. */
	public String getColor() {
		return color;
	}

	/** Sets the colour key and tells the observers. */
	public void setColor(String color) {
		this.color = color;
		setChanged();
		notifyObservers();
	}

	public synchronized void clearChanged() {
		super.clearChanged();
	}
}
