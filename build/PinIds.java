/*
 * Keeps resource ids stable between builds: collects each type's field names and hex ids from a
 * generated R.java, adds the attr ids that styleable arrays hold, then walks the resource folder
 * for the names it still defines. Names found in both are written to public.xml with their old
 * ids, and pinned ids are also declared in ids.xml; all other resources are left for aapt to
 * number. TreeMaps keep the output sorted and the same from run to run.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: keeps the numeric ids of the first commit's R (com.mb.dt.R) for the resources that
 * src/main/res defines. Writes values/public.xml (and values/ids.xml for the pinned ids) into a
 * folder that aapt reads as a second -S.
 *
 * usage: java PinIds.java R.java resDir outDir
 */
public class PinIds {
	public static void main(String[] args) throws IOException {
		String r = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
		Path res = Path.of(args[1]);
		Path out = Path.of(args[2], "values");

		// type -> name -> id, as the first commit's R gives them
		Map<String, Map<String, String>> known = new TreeMap<>();
		// Each nested class must end with a brace on its own line indented four spaces; the lazy
		// match stops at the first such line.
		Matcher cls = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
		Map<String, String> arrays = new TreeMap<>();
		while (cls.find()) {
			String type = cls.group(1);
			String body = cls.group(2);
			Matcher f = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;").matcher(body);
			while (f.find())
				known.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
			if (type.equals("styleable")) {
				Matcher a = Pattern.compile("int\\[\\]\\s*(\\w+)\\s*=\\s*(?:new int\\[\\]\\s*)?\\{([^}]*)\\}").matcher(body);
				while (a.find())
					arrays.put(a.group(1), a.group(2).replaceAll("//[^\\n]*", ""));
				// Index fields are decimal: with Foo = { 0x10, 0x20 } and Foo_bar = 1, attr bar
				// gets vals[1], written as 0x00000020. The text before the first underscore is
				// taken as the array name.
				Matcher idx = Pattern.compile("int (\\w+?)_(\\w+)\\s*=\\s*(\\d+)\\s*;").matcher(body);
				while (idx.find()) {
					String arr = arrays.get(idx.group(1));
					if (arr == null || idx.group(2).startsWith("android_"))
						continue;
					String[] vals = arr.trim().split("[,\\s]+");
					int i = Integer.parseInt(idx.group(3));
					if (i < vals.length)
						known.computeIfAbsent("attr", k -> new TreeMap<>()).put(idx.group(2),
								String.format("0x%08x", Long.decode(vals[i])));
				}
			}
		}

		// type -> names that src/main/res defines
		Map<String, Map<String, String>> pinned = new TreeMap<>();
		Pattern valuesEntry = Pattern.compile("<(item|attr|integer|drawable)\\b[^>]*?name=\"([\\w.]+)\"([^>]*)>");
		Pattern typeAttr = Pattern.compile("type=\"(\\w+)\"");
		Pattern newId = Pattern.compile("@\\+id/(\\w+)");
		List<Path> files = new ArrayList<>();
		if (Files.isDirectory(res))
			try (Stream<Path> s = Files.walk(res)) {
				s.filter(Files::isRegularFile).forEach(files::add);
			}
		for (Path p : files) {
			// drawable-hdpi/icon.9.png gives type drawable and name icon; files in values folders
			// are not pinned by file name.
			String dir = p.getParent().getFileName().toString();
			String type = dir.split("-")[0];
			String name = p.getFileName().toString();
			name = name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
			boolean xml = p.toString().endsWith(".xml");
			if (!type.equals("values"))
				pin(known, pinned, type, name);
			if (!xml)
				continue;
			String text = Files.readString(p, StandardCharsets.UTF_8);
			Matcher m = newId.matcher(text);
			while (m.find())
				pin(known, pinned, "id", m.group(1));
			if (type.equals("values")) {
				Matcher v = valuesEntry.matcher(text);
				while (v.find()) {
					String t = v.group(1);
					if (t.equals("item")) {
						// The type attribute may come before or after name, so the rest of the tag
						// and the whole match are both searched; items without one are skipped.
						Matcher ta = typeAttr.matcher(v.group(3) + v.group(0));
						if (!ta.find())
							continue;
						t = ta.group(1);
					}
					pin(known, pinned, t, v.group(2));
				}
			}
		}

		Files.createDirectories(out);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, Map<String, String>> t : pinned.entrySet())
			for (Map.Entry<String, String> e : t.getValue().entrySet()) {
				pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(e.getKey())
						.append("\" id=\"").append(e.getValue()).append("\"/>\n");
				if (t.getKey().equals("id"))
					ids.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
			}
		// With nothing pinned, both files still hold an empty resources element.
		Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"));
		Files.writeString(out.resolve("ids.xml"), ids.append("</resources>\n"));
	}

	private static void pin(Map<String, Map<String, String>> known, Map<String, Map<String, String>> pinned,
			String type, String name) {
		// Only names the R file already knew for this type are pinned; anything new gets no entry
		// and aapt numbers it.
		Map<String, String> k = known.get(type);
		if (k != null && k.containsKey(name))
			pinned.computeIfAbsent(type, x -> new TreeMap<>()).put(name, k.get(name));
	}
}
