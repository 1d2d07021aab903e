/*
 * One share target: a drawable resource id and a name. Two entries are equal only when both names
 * are non-empty and identical.
 */
package com.hs.tutu_android.bean;

import java.io.Serializable;

public class ShareVo implements Serializable{
	private static final long serialVersionUID = 7788399092253900839L;
	public int icon;
	public String name;
	
	@Override
	public boolean equals(Object o) {
		if( o instanceof ShareVo){
			if(name != null && ((ShareVo)o).name != null && !"".equals(name)
					&& !"".equals(((ShareVo)o).name)){
				return name.equals(((ShareVo)o).name);
			}
		}
		return false;
	}
}
