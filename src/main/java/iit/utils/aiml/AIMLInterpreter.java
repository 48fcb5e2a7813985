/*
 * Runs an AIML chatbot session: it compiles or loads a rule store and substitution tables, then
 * answers text by splitting it into sentences, matching each as an input ## that ## topic path and
 * evaluating the chosen category's template. Templates call back here to read and set bot and user
 * predicates, read earlier inputs and outputs and call interpret() again, which the recursion
 * stack bounds. Histories live in small ring buffers. main() serves either the console or a socket
 * where each client name gets its own interpreter.
 */
package iit.utils.aiml;

import com.bellavia.lit.BinTransporterIn;
import com.bellavia.lit.BinTransporterOut;
import com.bellavia.lit.TransporterIn;

import iit.interfaces.controller.SystemServices;
import iit.utils.aiml.template.CompositeTemplate;
import iit.utils.aiml.xml.AIMLLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * AIML interpreter. Loads a bot either by compiling its .aiml files into a
 * binary cache or by loading that cache, and answers queries against it.
 */
public class AIMLInterpreter {

  /**
   * initialized from property. Use for debugging only (prints on stderr)
   */
  public static boolean bot_debug = false;

  // bot properties database
  private AIMLStore bot_predicates;

  // learned categories - rules
  private AIMLCategoryStore categories;

  /**
   * Created in load() once the category store exists; process() needs it.
   */
  private AIMLMatcher matcher;
  public String name;
  // substitutions used to normalize input/output
  private AIMLSubstitutions substitutions;

  /**
   * user properties related to conversations
   */
  private AIMLStore predicates;	

  /**
   * Replaced by a seeded generator when bot.rngseed parses as a long, so choices repeat between
   * runs; the matcher shares it.
   */
  private Random random = new Random();
  /** inputs/outputs of the last 10 interactions */
  public CyclicArray<String []> inputs = new CyclicArray<String[]>(10);
  public CyclicArray<String []> outputs = new CyclicArray<String[]>(10);

  /**
   * Paths being processed, outermost first; pushNew() bounds its depth and rejects repeats.
   */
  private Stack<StringList> recursion = new Stack<StringList>();

  /** last set of match results - truncated on end of entry level processing */
  public Vector<MatchResult> matchResults = new Vector<MatchResult>();


  public AIMLInterpreter(SystemServices services) {

    bot_debug = System.getProperty("bot.debug", null) != null;

    // The loader gets this interpreter so it can call back into it while loading.
    loader = new AIMLLoader(this, services);

    String seed_s = System.getProperty("bot.rngseed");
    if (seed_s != null) {
      try {
        long seed = Long.parseLong(seed_s);
        if (bot_debug) {
          System.err.println("bot.rngseed: " + seed);
        }
        random = new Random(seed);
      }
      catch (NumberFormatException e) {
        // ignore
        if (bot_debug) {
          System.err.println("Invalid bot.rngseed: " + seed_s);
        }
      }
    }
  }

  public AIMLInterpreter() {
    this(null);
  }

  private AIMLLoader loader;

  /**
   * Appends to the regular expression normalize() splits sentences on, so the text must stay valid
   * in it; substitutions must already exist, as compile() or loadBot() set up.
   */
  public void appendSplitters(String splitters) {
    substitutions.splitters += splitters;
  }

  public void addCategory(AIMLCategory cat) {
    categories.add(cat);
  }

  public void addSubstitution(String table, String key, String value) {
    substitutions.set(table, key, value);
  }

  public Collection<Map.Entry<String, String>> getSubs(String table) {
    return substitutions.values(table);
  }

  /**
   * fetch a bot property. used from template.eval()
   */
  public String getBotValue(String property) {
    return bot_predicates.getValue(property);
  }

  /**
   * set a bot property. used from template.eval()
   */
  public String setBotValue(String property, String value) {
    return bot_predicates.setValue(property, value);
  }

  /**
   * fetch a user property. used from template.eval()
   */
  public String getValue(String property) {
    return predicates.getValue(property);
  }

  /**
   * set a user property. used from template.eval()
   */
  public String setValue(String property, String value) {
    return predicates.setValue(property, value);
  }

  /**
   * set a user property. used from template.eval()
   */
  public String setValue(String property, String value, boolean client) {
    return predicates.setValue(property, value, client);
  }

  public boolean matches(String star, String phrase) {
    return matches(new StringList(star), phrase);
  }

  /**
   * Matches by plain substring tests, not whole words. A literal before any wildcard must prefix
   * the remaining text; after a wildcard each occurrence of the next literal is tried, recursing
   * on the rest. E.g. HELLO * WORLD against "HELLO big WORLD": HELLO leaves "big WORLD", * sets
   * anything, WORLD is found at 4 and the empty rest matches. Once a wildcard is seen, leftover
   * text is accepted.
   */
  public boolean matches(StringList star, String phrase) {
    String cur = phrase.trim();
    boolean anything = false;
    for (int i = 0; i < star.size(); i++) {
      String node = star.get(i);
      if (AIMLCategory.wildcard(node)) {
        anything = true;
      } else if (anything) {
        // find next one
        int idx = cur.indexOf(node);
        while (idx >= 0) {
          if (matches(star.sublist(i + 1), cur.substring(idx + node.length()))) {
            // bingo
            return true;
          }
          idx = cur.indexOf(node, idx + 1);
        }
        // no match;
        return false;
      } else {
        // all or nothing
        if (!cur.startsWith(node)) {
          return false;
        }
        cur = cur.substring(node.length()).trim();
      }
    }
    // check for residual words or wildcards
    return anything || cur.length() == 0;
  }

  /**
   * level 1 is the latest interaction, since CyclicArray.get counts back from the last push; part
   * picks one sentence's answer.
   */
  public StringList getOutput(int level, int part) {
    String [] output = outputs.get(level);
    if (output == null || part < 0 || part >= output.length) {
      return StringList.EMPTYLIST;
    }
    // possibly needs an EOL
    return new StringList(output[part]);
  }

  /**
   * Joins each sentence's answer for that level with single spaces, after endSentence().
   */
  public String getOutput(int level) {
    if (outputs.get(level) == null) {
      return StringList.EMPTY;
    }
    StringBuilder sb = new StringBuilder();
    for (String out: outputs.get(level)) {
      out = substitutions.endSentence(out);
      sb.append(sb.length() > 0 ? " " : "").append(out);
    }
    return sb.toString();
  }

  public String getInput(int level, int part) {
    String [] input = inputs.get(level);
    if (input == null || part < 0 || part >= input.length) {
      return StringList.EMPTY;
    }
    return input[part];
  }

  /**
   * n must be positive, or Random.nextInt throws IllegalArgumentException.
   */
  public int getRandom(int n) {
    return random.nextInt(n);
  }

  /**
   * Directory part of the AIML path under app.root; e.g. with app.root unset, bots/std.aiml gives
   * ./bots/ and a name without a slash gives ./.
   */
  private String cacheDir(String aiml) {
    String path = aiml.substring(0, aiml.lastIndexOf("/") + 1);
    return System.getProperty("app.root", ".") + "/" + path;
  }

  /**
   * compile the bot aiml files into binary format.
   */
  private void compile(String aimlfile) throws Exception {
    // The store and tables must exist before loader.load() runs, since addCategory() and the
    // substitution methods use them.
    String dir = cacheDir(aimlfile);
    categories = new AIMLCategoryStore(dir);
    substitutions = new AIMLSubstitutions();
    bot_predicates = substitutions.getTable("bot_predicates");
    predicates = substitutions.getTable("predicates");
    loader.load(aimlfile);

    // no more caching, all done
    CompositeTemplate.uniq = null;
    AIMLCategory.uniq = null;

    categories.save();
    // Substitutions, which also hold both predicate tables, go to .aiml_config.bin beside the
    // store's files; loadBot() reads them back.
    String itm = dir + ".aiml_config.bin";
    BinTransporterOut bt =
      new BinTransporterOut(new BufferedOutputStream(new FileOutputStream(itm)));
    bt.writeObject(substitutions);

    bt.close();
    System.err.println("Compiled into " + dir);
  }

  public void extract(File dir, InputStream zip) throws Exception {
    byte [] buf = new byte[1024];
    ZipInputStream zis = new ZipInputStream(zip);
    // Each entry's canonical path must start with this prefix; a name such as ../x resolves
    // outside and stops the whole extraction with IOException.
    String basePath = dir.getCanonicalPath() + File.separator;
    ZipEntry ze = zis.getNextEntry();
    while (ze != null) {
      String fileName = ze.getName();
      File newFile = new File(dir, fileName);
      if (!newFile.getCanonicalPath().startsWith(basePath)) {
        zis.close();
        throw new IOException("Zip entry outside of target directory: " + fileName);
      }

      // create all non exists folders
      // else you will hit FileNotFoundException for compressed folder
      new File(newFile.getParent()).mkdirs();

      // A folder entry only makes its folder.
      if (ze.isDirectory()) {
        newFile.mkdirs();
      } else {
        FileOutputStream fos = new FileOutputStream(newFile);

        int len;
        // read() returns -1 at the end of the current entry, not of the archive.
        while ((len = zis.read(buf, 0, buf.length)) >= 0) {
          fos.write(buf, 0, len);
        }

        fos.close();
      }
      zis.closeEntry();
      ze = zis.getNextEntry();
    }

    zis.close();
  }

  /** Look for a version file in the bot resources, */
  private File stampFile(String dir) {
    // Picks the first listed file whose name starts with version and does not end in .installed,
    // else the name version. A relative result is put under the app root as it stands, while an
    // absolute one gets .installed appended; installCache() takes the returned file's existence to
    // mean the cache is installed.
    String versionFile = "version";
    System.err.println("Find asset stamp file in " + dir);
    System.err.println("loader " + (loader != null));
    System.err.println("loader.env " + (loader.env != null));
    if (loader.env.listFiles(dir) != null) {
      for (File f: loader.env.listFiles(dir)) {
        System.err.println("asset file " + f.getPath());
        if (f.getName().startsWith("version") &&
            !f.getName().endsWith(".installed")) {
          // just remember file
          versionFile = f.getPath();
          break;
        }
      }
    }
    String installedFile = 
      !versionFile.startsWith("/")
      ?
      loader.env.getAppRoot() + versionFile
      :
      // version file is absolute, must be changed
      versionFile + ".installed";

    System.err.println("Stamp file " + installedFile);
    return new File(installedFile);
  }

  private void installCache(String aiml) throws Exception {
    int idx = aiml.lastIndexOf("/");
    String parentPath = idx < 0 ? "" : aiml.substring(0, idx);
    File stamp = stampFile(parentPath);

    if (!stamp.exists()) {
      File dir = new File(cacheDir(aiml));
      // Archive with the same base name, e.g. bots/std.aiml gives bots/std.zip, opened through the
      // loader's environment.
      String caim = aiml.substring(0, aiml.lastIndexOf(".") + 1) + "zip";
      System.err.printf("Extract %s into %s\n", caim, dir.getPath());
      extract(dir, loader.env.openIn(caim));
      // If the stamp cannot be created, the next load extracts again.
      if (!stamp.createNewFile()) {
        System.err.println("Failed creating stamp file.");
      }
    }
  }

  /**
   * load the bot aiml files into their in-memory representation
   */
  public void loadBot(String aimlfile) throws Exception {
    // With bot.compile set, the bot is compiled and the JVM exits, so this call never returns.
    if (System.getProperty("bot.compile", null) != null) {
      compile(aimlfile);
      System.exit(0);
    }

    installCache(aimlfile);
    // instantiate category bank
    categories = new AIMLCategoryStore(cacheDir(aimlfile));
    // Runs after installCache(), which must first have extracted the files this reads.
    categories.load();
    String itm = cacheDir(aimlfile) + ".aiml_config.bin";
    BinTransporterIn bt =
      new BinTransporterIn(new BufferedInputStream(new FileInputStream(itm)));
    substitutions = (AIMLSubstitutions)bt.getObject(new TransporterIn.Result());
    // The predicate tables live inside the substitutions object, so they come from the same file.
    bot_predicates = substitutions.getTable("bot_predicates");
    predicates = substitutions.getTable("predicates");
  }

  public void load(String aimlfile) throws Exception {
    long m0 = memory("initially", 0);
    loadBot(aimlfile);
    long m1 = memory("after loading", m0);
    // Built only now because it needs the loaded store; it shares this interpreter's generator.
    matcher = new AIMLMatcher(categories, random);
    memory("after installing", m1);
  }

  /**
   * Allows at most 10 nested paths and refuses one equal to any already stacked; on true the
   * caller must pop it.
   */
  private boolean pushNew(StringList path) {
    if (recursion.size() < 10) {
      for (StringList el: recursion) {
        if (el.equals(path)) {
          return false;
        }
      }
      recursion.push(path);
      return true;
    }
    return false;
  }

  /**
   * replace punctuation with blanks.
   */
  private String dropPunct(String in) {
    // \p{Punct} covers ASCII punctuation only, so other symbols stay.
    return in.replaceAll("\\p{Punct}", " ");
  }

  public String process(String word) {

    if (bot_debug) {
      System.err.println("process input: " + word);
    }
    // E.g. "Hi there!" with topic unset gives Hi there ## previous answer ## anything, and topic
    // is then stored as anything.
    StringList path = new StringList(dropPunct(word));
    path.add("##");
    String that = dropPunct(getOutput(1));
    if (bot_debug) {
      System.err.println("that: " + that);
    }
    // An empty previous answer becomes the word null, so the that part is never empty.
    path.addAll(that == null || that.length() == 0 ? "null" : that);
    path.add("##");
    String topic = getValue("topic");
    if (bot_debug) {
      System.err.println("topic: " + topic);
    }
    if (topic == null || topic.trim().length() <= 0) {
      setValue("topic", "anything");
      path.add("anything");
    } else {
      path.addAll(topic);
    }
    if (bot_debug) {
      System.err.println("path: " + path);
    }
    // path is input ## that ## topic
    String ret = StringList.EMPTY;
    // A repeated or too deep path answers empty instead of recursing.
    if (!pushNew(path)) {
      if (bot_debug) {
        System.err.printf("CYCLIC: %s\n", path.toString());
      }
    } else {
      Vector<MatchResult> options = matcher.match(path);
      StringList out = StringList.EMPTYLIST;
      if (options != null && options.size() > 0) {
        if (bot_debug) {
          for (MatchResult option: options) {
            System.err.printf("OPTION: %s\n", option);
          }
        }
        // Only the first option is used, in the matcher's order; it is appended to matchResults,
        // which interpret() clears only at the outermost level.
        MatchResult choice = options.get(0);
        matchResults.add(choice);
        if (bot_debug) {
          System.err.printf("CHOICE: %s\n", choice);
        }
        AIMLCategory rule = (AIMLCategory)choice.rule;
        out = rule.eval(this, choice.getBinding());
      }
      // Popped only after eval, so interpret() calls made by the template see this path on the
      // stack.
      recursion.pop();
      ret = out.toString();
    }
    return ret;
  }

  public String[] normalize(String word) {
    // Each input substitution is a regex replaceAll, applied in table order, before the text is
    // split into sentences on the splitters regex; empty input still yields one empty sentence.
    for (Map.Entry<String, String> ent: getSubs("input")) {
      word = word.replaceAll(ent.getKey(), ent.getValue());
    }
    return word.trim().split(substitutions.splitters);
  }

  /**
   * get a responce, given a query. This function has no idea if it is reentrant
   * or not, but if the first interpret() in the recursion detects cyclic loop it will interrupt.
   */
  public String interpret(String word) {

    /** when starting a new interpretation bot loop, always truncate the rule match context */
    if (recursion.size() == 0) {
      matchResults.clear();
    }

    long m0 = 0;
    if (bot_debug) {
      m0 = System.currentTimeMillis();
      System.err.printf("BOT %d start: %s\n", recursion.size(), word);
    }

    // decompose the query in sentences
    String [] words = normalize(word);
    // This local array shadows the field, hence this.outputs below.
    String [] outputs = new String[words.length];

    // for each sentence process normally
    for (int i = 0; i < outputs.length; i++) {
      outputs[i] = process(words[i]);
    }

    // and register the sentences as well as the answers
    inputs.push(words);
    // Pushed only after every sentence is processed, so getOutput(1) returns this call's joined
    // answer; a nested interpret() from a template pushes its entry earlier, which then sits one
    // level back.
    this.outputs.push(outputs);
    try {
      return getOutput(1);
    } finally {
      if (bot_debug) {
        long m1 = System.currentTimeMillis();
        // Only the outermost call reads and resets the rules counter.
        if (recursion.size() == 0) {
          System.err.printf("BOT %d END %d rules in %dms: %s\n",
              recursion.size(), categories.getRulesCount(), m1 - m0, word);
        } else {
          System.err.printf("BOT %d end %dms: %s\n",
              recursion.size(), m1 - m0, word);
        }
      }
    }
  }

  public static void keyboardBot(String aimlfile) throws Exception {
    BufferedReader rdr =
      new BufferedReader(new InputStreamReader(System.in));
    AIMLInterpreter bot = new AIMLInterpreter();
    bot.load(aimlfile);
    // Stops at end of input, or after answering bye.
    for (;;) {
      System.out.print("You > ");
      String line = rdr.readLine();
      if (line == null) {
        break;
      }
      System.out.println();
      long m0 = System.currentTimeMillis();
      String out = bot.interpret(line);
      long m1 = System.currentTimeMillis();
      System.out.printf("Me (%d ms): %s\n", m1 - m0, out);
      if ("bye".equalsIgnoreCase(line.trim())) {
        break;
      }
    }

  }

  /**
   * Each connection carries one line name:text and gets one reply without a newline before being
   * closed. Every name has its own interpreter, created and fully loaded on first use; at most 100
   * are kept, removing the earliest created first.
   */
  private static void socketBot(String aimlfile, int port) throws Exception {
    Hashtable<String, AIMLInterpreter> bots =
      new Hashtable<String, AIMLInterpreter>();
    Vector<AIMLInterpreter> byAge = new Vector<AIMLInterpreter>();
    ServerSocket ss = new ServerSocket(port);
    for (;;) {
      Socket sock = ss.accept();
      try {
        BufferedReader rdr = 
          new BufferedReader(new InputStreamReader(sock.getInputStream()));
        String line = rdr.readLine();
        if (line != null) {
          int tok = line.indexOf(":");
          // A line without a colon after at least one character gets no reply.
          if (tok > 0) {
            String name = line.substring(0, tok);
            String text = line.substring(tok + 1).trim();
            AIMLInterpreter bot = bots.get(name);
            if (bot == null) {
              bot = new AIMLInterpreter();
              bot.name = name;
              byAge.add(bot);
              while (byAge.size() > 100) {
                AIMLInterpreter b = byAge.remove(0);
                bots.remove(b.name);
              }
              bots.put(name, bot);
              bot.load(aimlfile);
            }
            String out = bot.interpret(text);
            // Encoded with the platform default charset.
            sock.getOutputStream().write(out.getBytes());
          }
        }
      }
      catch (Exception e) {
        // A failed connection or bot ends only that connection; the server goes on.
        e.printStackTrace();
      }
      finally {
        sock.close();
      }
    }
  }

  public static void main(String[] args) throws Exception {
    // One argument runs the console bot; otherwise args[1] is the port.
    if (args.length == 1) {
      keyboardBot(args[0]);
    } else {
      // aiml file, port
      socketBot(args[0], Integer.parseInt(args[1]));
    }
    System.exit(0);
  }

  /**
   * Forces a collection first, prints used memory and its change from delta, and returns the used
   * amount for the next call.
   */
  public static long memory(String at, long delta) {
    System.gc();
    long t = Runtime.getRuntime().totalMemory();
    long f = Runtime.getRuntime().freeMemory();
    long a = t - f;
    System.err.printf("** Memory %s: %d ( %d total, %d free, %d since %d )\n",
        at, a, t, f, a - delta, delta);
    return a;
  }

  /**
   * Fixed-size ring buffer; once full, each push overwrites the oldest entry.
   */
  static class CyclicArray<T> {

    private int i;
    private T [] arr;

    public CyclicArray(int len) {
      arr = (T [])new Object[len];
    }

    public void push(T value) {
      arr[i++] = value;
      if (i >= arr.length) {
        i = 0;
      }
    }

    /**
     * ago 1 is the last push. E.g. length 10 after 3 pushes: i is 3, get(1) reads slot 2, get(0)
     * reads slot 3, empty until the buffer wraps and then the oldest. An out-of-range ago gives
     * null.
     */
    public T get(int ago) {
      T ret = null;
      if (ago >= 0 && ago < arr.length) {
        int ix = i - ago;
        if (ix < 0) {
          ix += arr.length;
        }
        ret = arr[ix];
      }
      return ret;
    }
  }
}
