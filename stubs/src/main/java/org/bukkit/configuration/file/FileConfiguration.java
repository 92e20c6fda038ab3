// Stand-in for Bukkit's YAML file configuration: flat values and defaults, kept in order.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private String header;
	private boolean copyHeader, copyDefaults;

	/** The file's values, or none when there is no file. */
	public static FileConfiguration loadConfiguration(File file) {
		FileConfiguration config = new FileConfiguration();
		try (Reader in = new FileReader(file)) {
			Map<String, Object> loaded = new Yaml().load(in);
			if (loaded != null) {
				config.values.putAll(loaded);
			}
		} catch (IOException e) {
			// no file: an empty configuration
		}
		return config;
	}

	public void save(File file) throws IOException {
		Map<String, Object> out = new LinkedHashMap<String, Object>(values);
		if (copyDefaults) {
			defaults.forEach(out::putIfAbsent);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer w = new FileWriter(file)) {
			if (copyHeader && header != null) {
				w.write("# " + header.replace("\n", "\n# ") + "\n");
			}
			new Yaml(options).dump(out, w);
		}
	}

	public Object get(String key) {
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}

	public boolean contains(String key) { return get(key) != null; }
	public void set(String key, Object value) { values.put(key, value); }
	public void addDefault(String key, Object value) { defaults.put(key, value); }

	public int getInt(String key) {
		// A value that is not a number gives 0 here, unlike Bukkit, which then returns the
		// default's value when that is a number.
		return get(key) instanceof Number ? ((Number) get(key)).intValue() : 0;
	}

	public String getString(String key) {
		return get(key) == null ? null : get(key).toString();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		// A value that is not a boolean gives false through getBoolean(key), whereas Bukkit then
		// uses the default's boolean.
		return get(key) instanceof Boolean ? (Boolean) get(key) : def;
	}

	/** The options are kept on the configuration itself. */
	public FileConfiguration options() { return this; }
	public FileConfiguration header(String header) { this.header = header; return this; }
	public FileConfiguration copyHeader(boolean copyHeader) { this.copyHeader = copyHeader; return this; }
	public FileConfiguration copyDefaults(boolean copyDefaults) { this.copyDefaults = copyDefaults; return this; }
}
