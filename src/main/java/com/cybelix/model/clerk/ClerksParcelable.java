/*
 * Serializable holder that lets a whole list of ClerkVO travel as one object.
 */
package com.cybelix.model.clerk;

import java.io.Serializable;
import java.util.List;

public class ClerksParcelable implements Serializable {
	
	private List<ClerkVO> clerks;

	public List<ClerkVO> getClerks() {
		return clerks;
	}

	public void setClerks(List<ClerkVO> clerks) {
		this.clerks = clerks;
	}

}
