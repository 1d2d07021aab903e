/* Stand-in for xUtils 2's DbException, written for this project: the checked error of DbUtils. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
