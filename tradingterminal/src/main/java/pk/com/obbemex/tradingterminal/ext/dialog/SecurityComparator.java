package pk.com.obbemex.tradingterminal.ext.dialog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * Sorts Securities in Security Dialog.
 */
class SecurityComparator extends ViewerComparator {

	private int propertyIndex;

	private static final int DESCENDING = 1;

	private int direction = DESCENDING;

	public SecurityComparator() {
		this.propertyIndex = 0;
		direction = DESCENDING;
	}

	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; start with a descending sort
			this.propertyIndex = column;
			direction = DESCENDING;
		}
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		Security p1 = (Security) e1;
		Security p2 = (Security) e2;
		int rc = 0;
		
		switch (propertyIndex) {
		case 0:
			rc = p1.getExchange().compareTo(p2.getExchange());
			break;
		case 1:
			rc = p1.getMarket().compareTo(p2.getMarket());
			break;
		case 2:
			rc = p1.getSymbol().compareTo(p2.getSymbol());
			break;
		default:
			rc = 0;
		}
		// If descending order, flip the direction
		if (direction == DESCENDING) {
			rc = -rc;
		}
		return rc;
	}
}
