/*
 * Holds one help entry: a command, its permission, search keywords and help text, kept as passed
 * in.
 */
package me.antonio.noack.pluginhelp;

public class Help {

    String[] keys;
    String cmd;
    String hlp;
    String per;

    public Help(String command, String perm, String[] keywords, String help) {
	 this.keys = keywords;
	 this.cmd = command;
	 this.hlp = help;
	 this.per = perm;
    }
}
