/*
 * Filters a JFace viewer's ClientDlgInfo rows against seven search terms held as regular
 * expressions. setSearchText wraps each term in ".*" so that select keeps a row only when every
 * one of its seven fields contains the matching term. The viewer calls select for each element
 * once the terms are set.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import pk.com.obbemex.messages.ClientDlgInfo;

class SecurityFilterDlg extends ViewerFilter {
	
	private String clientCode;
	private String clientName;
	private String lotCode;
	private String mobileNo;
	private String address;
	private String idCardNo;
	private String grpCode;
	
	/**
	 * Each term is read as regex syntax rather than literal text, and matching is case-sensitive.
	 * For example, clientCodeSearch "AB" keeps the code "XABY". An empty term becomes ".*.*",
	 * which matches any value, so an empty box places no limit.
	 */
	public void setSearchText(String clientCodeSearch, String clientNameSearch, String lotCodeSearch,
			String mobileNoSearch, String addressSearch, String idCardNoSearch, String grpCodeSearch) {
		try {
			this.clientCode = ".*" + clientCodeSearch + ".*";
			this.clientName = ".*" + clientNameSearch + ".*";
			this.lotCode = ".*" + lotCodeSearch + ".*";
			this.mobileNo = ".*" + mobileNoSearch + ".*";
			this.address = ".*" + addressSearch + ".*";
			this.idCardNo = ".*" + idCardNoSearch + ".*";
			this.grpCode = ".*" + grpCodeSearch + ".*";
		} catch (Exception e) {	e.printStackTrace(); }
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		try {
			// Until setSearchText has run, all patterns are null and every row is shown.
			if (this.clientName == null || this.clientName.length() == 0) {	return true; }
			if (this.clientCode == null || this.clientCode.length() == 0) {	return true; }
			if (this.lotCode == null || this.lotCode.length() == 0) {	return true; }
			if (this.mobileNo == null || this.mobileNo.length() == 0) {	return true; }
			if (this.address == null || this.address.length() == 0) {	return true; }
			if (this.idCardNo == null || this.idCardNo.length() == 0) {	return true; }
			if (this.grpCode == null || this.grpCode.length() == 0) {	return true; }
			
			ClientDlgInfo info = (ClientDlgInfo) element;
			
			// Null fields on the element itself are replaced with empty strings, so the matches
			// below never see null; this writes into the shown object.
			if (info.clientName == null) {	info.clientName = ""; }
			if (info.clientCode == null) {	info.clientCode = ""; }
			if (info.clientLot == null) {	info.clientLot = ""; }
			if (info.mobileNo == null) {	info.mobileNo = ""; }
			if (info.maidenName == null) {	info.maidenName = ""; }
			if (info.address == null) {	info.address = ""; }
			if (info.idCardNo == null) {	info.idCardNo = ""; }
			if (info.getClientGroup() == null) {	info.setClientGroup(""); }
			
			if(!info.getClientName().matches(clientName) ||
					!info.getClientCode().matches(clientCode) ||
					!info.getClientLot().matches(lotCode) ||
					!info.getMobileNo().matches(mobileNo) ||
					!info.getAddress().matches(address) ||
					!info.getIdCardNo().matches(idCardNo) ||
					!info.getClientGroup().matches(grpCode)) {
					
				return false;
			} else {	return true; }
		} catch (Exception e) {	
			e.printStackTrace();
			return false;
		}
	}
}
