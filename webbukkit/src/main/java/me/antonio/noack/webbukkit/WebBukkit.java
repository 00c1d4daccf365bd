/*
 * Serves files from the plugin's data folder in answer to HTTPRequestEvent events, once onEnable
 * has prepared that folder. onEnable creates the folder, writes a default config.txt and 404.html
 * when they are missing, loads both settings, and hands any existing 404.html text to
 * HTTPRequestEvent. Each request path is percent-decoded, stripped of its query, mapped to a file
 * under the data folder and checked to lie inside it. The file's bytes or a PHP notice are then
 * set on the event; misses are only logged. The static counters are shared by every request.
 */
package me.antonio.noack.webbukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import net.webbukkit.HTTPRequestEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class WebBukkit extends JavaPlugin implements Listener {

	/**
	 * Counts .php requests and .html/.htm files served from disk.
	 */
	static int sites = 0;
	/**
	 * Stays -1 until the first request sets it to 1; each later request adds one.
	 */
	static int files = -1;
	/**
	 * Both flags stay false unless config.txt sets their key, because onEnable only assigns them
	 * when the key is present.
	 */
	boolean logMissingPages;
	boolean basics;
	/**
	 * Walks a directory tree and reads each file char by char, printing the path of every file
	 * whose text contains "ChannelPipeline" and stopping that file's read at the first match.
	 */
	static void search(File f) throws IOException {
		if(f.isDirectory()){
			for(File f2 : f.listFiles()){
				search(f2);
			}
		} else {
			FileReader read = new FileReader(f);
			String s = "";
			int i = 0;
			while((i = read.read()) >= 0){
				s += (char) i;
				if(s.endsWith("ChannelPipeline")){
					System.out.println(f.getAbsolutePath());
					break;
				}
			}
			read.close();
		}
	}
	public static void main(String[] args) throws IOException {
		search(new File("C:/Users/Jordan/Desktop/Plugins/_Server/1.10/bukkit/x"));
	}
	
	String logMissingPagesKey = "logMissingPages";
	String phpBasics = "use_PHP_basics";
	String prefix = "[UniportWebserver] ";
	@Override
	public void onEnable(){
		this.getServer().getPluginManager().registerEvents(this, this);
		File f = this.getDataFolder();
		if(!f.exists()){
			f.mkdirs();
		}
		// A missing config.txt gets both keys set to true, written in the "key: value" form that
		// getConfig().load parses as YAML.
		File con = new File(f, "config.txt");
		if(!con.exists()){
			try {
				FileWriter write = new FileWriter(con);
				write.write(logMissingPagesKey + ": true\n" + phpBasics + ": true");
				write.flush();
				write.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// If loading fails, both flags keep their earlier values.
			getConfig().load(con);
			if(getConfig().isSet(logMissingPagesKey)){
				logMissingPages = getConfig().getBoolean(logMissingPagesKey);
				System.out.println(prefix + "Set " + logMissingPagesKey + " to " + logMissingPages + ".");
			}
			if(getConfig().isSet(phpBasics)){
				basics = getConfig().getBoolean(phpBasics);
				System.out.println(prefix + "Set " + phpBasics + " to " + basics + ".");
			}
		} catch (IOException | InvalidConfigurationException e1) {
			e1.printStackTrace();
		}
		// From here on, f points at 404.html inside the data folder.
		f = new File(f, "404.html");
		if(f.exists()){
			try {
				// Each line is re-joined with "\n", so the text always ends in a newline and
				// "\r\n" endings become "\n".
				String r = "";
				BufferedReader read = new BufferedReader(new FileReader(f));
				String s = read.readLine();
				while(s!= null){
					r += s + "\n";
					s = read.readLine();
				}
				read.close();
				HTTPRequestEvent.setCase404(r);
				System.out.println(prefix + "Loaded 404.html");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// When there is no file, the current default page from HTTPRequestEvent is written out
			// for later runs to load.
			try {
				FileWriter write = new FileWriter(f);
				write.write(HTTPRequestEvent.getCase404());
				write.flush();
				write.close();
				System.out.println(prefix + "Wrote default 404.html");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
		    MetricsLite metrics = new MetricsLite(this);
		    metrics.start();
		} catch (IOException e) {
			System.out.println(prefix + "Couldn't sent metrics :(");
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(label.equalsIgnoreCase("webbukkit")){
			// Non-op players get no reply, while the console and ops see the help text. true is
			// returned in every case, so Bukkit never shows a usage message.
			if((sender instanceof Player)&&!((Player) sender).isOp()){
				return true;
			}
			sender.sendMessage(prefix + "[Issue:How to solve]\n"
					+ "Error + Website offline:put 'net'-folder from download.zip into your jar\n"
					+ "Error + Website online:files >256kB should be splitted/uploaded elsewhere\n"
					+ "PHP-Error:Use Quercus/Java-Syntax\n"
					+ "Want to support? Paypal: donate@mail.example");
		}
		return true;
	}
	
	/**
	 * Maps '0'-'9' to 0-9 and letters counted from 'A' or 'a' to 10 and up, so 'F' gives 15; any
	 * other char gives 0.
	 */
	int hexToInt(char c){
		if(c>='0'&&c<='9'){
			return c - '0';
		} else if(c>='A'&&c<='Z'){
			return c - 'A' + 10;
		} else if(c>='a'&&c<='z'){
			return c- 'a' + 10;
		} else {
			return 0;
		}
	}
	
	@EventHandler
	public void onHTTPRequest(HTTPRequestEvent event){
		if(files == -1){
			files = 1;
		} else {
			files++;
		}
		// GET /fsefse HTTP/1.1
		// Host: localhost:80
		String req = event.getRequest().split(" ")[1];
		String decoded = "";
		char[] s = req.toCharArray();
		for(int i = 0; i < s.length; i++){
			// A '%' needs two chars after it: "%41" gives 4*16+1 = 65, 'A'. A '%' too near the end
			// is copied as is.
			if((s[i] == '%') && (i < s.length - 2)){
				i++;
				int a = hexToInt(s[i]);
				i++;
				int b = hexToInt(s[i]);
				decoded += (char)(a * 16 + b);
			} else {
				decoded += s[i];
			}
		}
		req = decoded;
		boolean download = false;
		// Only these three suffixes set the flag; the path is then cut at the first '?'.
		if((req.endsWith("?download"))||(req.endsWith("?download=true"))||(req.endsWith("?download=1"))){
			req = req.substring(0, req.indexOf('?'));
			download = true;
		}
		// Any other query string is dropped, so "/p.html?x=1" becomes "/p.html".
		if(req.contains("?")){
			req = req.substring(0, req.indexOf('?'));
		}
		if(req.equals("/")){
			req = "/index.html";
		}
		File root = getDataFolder();
		File f = new File(root + req);
		// only serve files that lie inside the data folder
		boolean inside = f.toPath().toAbsolutePath().normalize().startsWith(root.toPath().toAbsolutePath().normalize());
		// A directory serves its index.html; the containment check above was made on the directory
		// itself.
		if(f.isDirectory()){
			f = new File(f, "index.html");
		}
		if(inside&&f.exists()&&!f.isDirectory()){
			try {
				// .php files are never read; a fixed error page is sent in their place.
				if(f.getName().endsWith(".php")){
					sites++;
					String msg = "<!DOCTYPE html><html><body><h1 style='color:#f00;'>PHP is not supported in the lite version! This is an error since you won't see what's inside that file (for password security). Please inform your website admin about this. (see the server log)</h1></body></html>";
					event.setMessage(msg);
				} else {
					event.setImage(fromFile(f));
					if(download) {
						// The newline puts a Content-Disposition line after the type, so the
						// browser saves the file rather than showing it.
						event.setContentType("*/*\nContent-Disposition: attachment");
					} else if(f.getName().endsWith(".html")||f.getName().endsWith(".htm")){
						// .html and .htm files get no setContentType call here.
						sites++;
					} else {
						event.setContentType("*/*");
					}
				}
			} catch (IOException e) {
				// On a read failure nothing is set on the event.
				e.printStackTrace();
				return;
			}
		} else {
			if(logMissingPages) System.out.println(prefix + "File not found: " + '"' + req + '"' + " " + '\'' + f.getAbsolutePath() + '\'' + ".");
		}
	}
	
	/**
	 * Reads the whole file into memory in 4096-byte chunks. A read error propagates after both
	 * streams are closed, and errors from close are ignored.
	 */
	public static byte[] fromFile(File file) throws IOException {
		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (IOException e) {
			}
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}
		// Closing a ByteArrayOutputStream keeps its bytes, so they can still be returned after the
		// finally block.
		return ous.toByteArray();
	}
	
}
