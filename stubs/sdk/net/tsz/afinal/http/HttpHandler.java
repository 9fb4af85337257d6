/*
 * Small own replacement for afinal's net.tsz.afinal.http.HttpHandler (afinal is not served anywhere).
 * Holds the running task of a FinalHttp request.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {

	private Thread task;

	public HttpHandler(Thread task) {
		this.task = task;
	}
}
