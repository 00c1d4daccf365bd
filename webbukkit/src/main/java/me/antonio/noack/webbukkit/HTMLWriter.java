/*
 * A Writer that appends everything written to the public ctx string in memory; flush and close do
 * nothing.
 */
package me.antonio.noack.webbukkit;

import java.io.Writer;

public class HTMLWriter extends Writer {
	
	public String ctx = "";
	
	public HTMLWriter(){
	}

	@Override
	public void close() {}

	@Override
	public void flush(){}

	@Override
	public void write(char[] chars, int start, int length) {
		// Only chars start through start+length-1 are appended.
		ctx += (new String(chars)).substring(start, start + length);
	}

	@Override
	public void write(String s) {
		ctx += s;
	}
	
	@Override
	public void write(int i) {
		ctx += (char) i;
	}
	
}
