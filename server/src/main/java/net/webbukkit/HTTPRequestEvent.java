package net.webbukkit;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired by PacketSplitter when a connection opens with an HTTP request; a listener fills in the
 * answer, and PacketSplitter writes it back.
 */
public class HTTPRequestEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private static String case404 = "<!DOCTYPE html><html><body><h1>404 Not Found</h1></body></html>";

	private final String request;
	final boolean post;
	/** The text body, or null while none is set. */
	public String toSend;
	/** The byte body, or null while none is set. */
	public byte[] byteArr;
	public String contentType = "text/html";

	public HTTPRequestEvent(String request, boolean post) {
		this.request = request;
		this.post = post;
	}

	/** The request head as received, e.g. "GET /a HTTP/1.1\r\nHost: x\r\n\r\n". */
	public String getRequest() {
		return request;
	}

	public void setMessage(String message) {
		toSend = message;
	}

	public void setImage(byte[] bytes) {
		byteArr = bytes;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public boolean useByteArray() {
		return byteArr != null;
	}

	/** The text body, or the 404 page when none is set. */
	public String toSend() {
		return toSend == null ? case404 : toSend;
	}

	public static String getCase404() {
		return case404;
	}

	public static void setCase404(String page) {
		case404 = page;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
