package pk.com.obbemex.tradingterminal.core.link;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes lines to a file, e.g. the feed dump file.
 */
public class TerminalFileWriter {

	private static Log log = LogFactory.getLog(TerminalFileWriter.class);

	private String path;
	private boolean append;

	/**
	 * @param path the file
	 * @param append true to add to what the file holds, false to start it anew
	 */
	public TerminalFileWriter(String path, boolean append) {
		this.path = path;
		this.append = append;
	}

	/** Writes a line to the file. */
	public synchronized void write(String line) {
		try {
			FileWriter writer = new FileWriter(path, append);
			writer.write(line + System.lineSeparator());
			writer.close();
			append = true;
		} catch (IOException e) {
			log.error("Unable to write to " + path + " : " + e);
		}
	}
}
