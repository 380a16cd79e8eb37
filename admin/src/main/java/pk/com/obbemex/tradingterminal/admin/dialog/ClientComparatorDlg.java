/*
 * Orders ClientDlgInfo rows in a JFace viewer by one of ten string fields, indexed 0 to 9.
 * setColumn chooses the field; compare orders the rows in the direction the table's header shows.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import pk.com.obbemex.messages.ClientDlgInfo;

class ClientComparatorDlg extends ViewerComparator {

	private int propertyIndex;
	private static final int DESCENDING = 1;
	/**
	 * 1 means descending and 0 means ascending, so 1 - direction switches between the two values.
	 * compare does not read it: it follows the table's sort direction.
	 */
	private int direction = DESCENDING;

	public ClientComparatorDlg() {
		this.propertyIndex = 0;
		direction = DESCENDING;
	}

	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; compare sorts in the direction the header shows
			this.propertyIndex = column;
			direction = DESCENDING;
		}
	}
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		ClientDlgInfo p1 = (ClientDlgInfo) e1;
		ClientDlgInfo p2 = (ClientDlgInfo) e2;
		int rc = 0;
		// Each case compares the chosen field's strings in natural order; a missing address counts
		// as empty, another null field would throw. Any index outside 0 to 9 gives 0, which leaves
		// the rows in their current order.
		switch (propertyIndex) {
		case 0:
			rc = p1.getClientName().compareTo(p2.getClientName());
			break;
		case 1:
			rc = p1.getClientCode().compareTo(p2.getClientCode());
			break;
		case 2:
			rc = p1.getClientLot().compareTo(p2.getClientLot());
			break;
		case 3:
			rc = p1.getTraderCode().compareTo(p2.getTraderCode());
			break;
		case 4:
			rc = p1.getMobileNo().compareTo(p2.getMobileNo());
			break;
		case 5:
			rc = p1.getMaidenName().compareTo(p2.getMaidenName());
			break;
		case 6:
			rc = p1.getPinCode().compareTo(p2.getPinCode());
			break;
		case 7:
			rc = (p1.getAddress() == null ? "" : p1.getAddress()).compareTo(p2.getAddress() == null ? "" : p2.getAddress());
			break;
		case 8:
			rc = p1.getIdCardNo().compareTo(p2.getIdCardNo());
			break;
		case 9:
			rc = p1.getEmail().compareTo(p2.getEmail());
			break;
		default:
			rc = 0;
		}
		// If the header shows descending order, flip the direction
		if (((TableViewer) viewer).getTable().getSortDirection() == SWT.DOWN) {
			// Example: "Ann" against "Bob" gives a negative rc. Descending it becomes
			// positive, so Bob sorts first.
			rc = -rc;
		}
		return rc;
	}
}
