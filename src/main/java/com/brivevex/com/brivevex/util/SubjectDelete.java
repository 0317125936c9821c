/*
 * Keeps a lazily created shared list of DeleteListener objects and, on getDelete, calls getDelete
 * on each one in the order they were added.
 */
package com.brivevex.com.brivevex.util;

import java.util.ArrayList;
import java.util.List;

public class SubjectDelete {

	private    List<DeleteListener> listeners = new ArrayList<DeleteListener>();
	private static SubjectDelete instance;

	public static SubjectDelete getInstance(){
		if(instance==null){
			instance= new SubjectDelete();
		}
		return instance;
	}
	
	public SubjectDelete() {

	}

	public void addDeleteListener(DeleteListener dataListener) {
		// The contains check keeps a listener from being registered twice, so it is notified once
		// per getDelete call.
		if(!this.listeners.contains(dataListener)){
			this.listeners.add(dataListener);
		}
		
	}


	public void removeDeleteListener(DeleteListener dataListener) {
		if(this.listeners.contains(dataListener)){
			this.listeners.remove(dataListener);
		}
	}

	public void getDelete() {
		
		for (DeleteListener dataListener : this.listeners) {
			
			dataListener.getDelete();
		}
	}
}
