/*
 * Parses key/value text with java.util.Properties but decodes it in a charset the caller chooses.
 * Each pair is copied as it is put into an insertion-ordered map, which then answers keySet and
 * getProperty.
 */
package koal.ra.rpc.client.v4.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按指定编码读取的属性文件, 键按文件中的顺序排列.
 */
public class Properties {

	private String encoding;

	private Map<String, String> values = new LinkedHashMap<String, String>();

	public Properties(String encoding) {
		this.encoding = encoding;
	}

	public void load(InputStream in) throws IOException {
		java.util.Properties props = new java.util.Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value) {
				// Properties.load calls put once per parsed entry, so entries arrive in file
				// order. A repeated key keeps its first position but takes the later value, and
				// repeated loads accumulate.
				values.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		props.load(new InputStreamReader(in, encoding));
	}

	public Set<String> keySet() {
		return values.keySet();
	}

	public String getProperty(String key) {
		return values.get(key);
	}
}
