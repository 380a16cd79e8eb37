/*
 * Eclipse background job that, when run, copies the repository's announcements into a fresh list,
 * which callers read through getList after the job completes.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import pk.com.obbemex.tradingterminal.core.CorePlugin;

public class AnnouncementStartJob extends Job{
	List list;
	Object family;
	

	public AnnouncementStartJob(){
		this(null);
	}
	
	public AnnouncementStartJob(Object pFamily) {
		super("");
		family = pFamily;
		list = new ArrayList();
	}

	@Override
	public boolean belongsTo(Object family) {
		// Compares by identity, so a job made with the no-argument constructor has a null family
		// and matches belongsTo(null).
		return family == this.family;
	}
	
	
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// Replaces the list rather than filling it, so a reference taken from getList before the
		// run stays empty.
		list = new ArrayList(CorePlugin.getRepository().allAnnouncements());
		return Status.OK_STATUS;
	}
	
	

	public List getList() {
		return list;
	}

}
