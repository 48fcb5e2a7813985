/*
 * Loads AIML and bot configuration XML into an AIMLInterpreter by SAX parsing. On each start tag,
 * the Dispatcher looks up a Creator by tag name and pushes the XMLObject it builds. Character data
 * goes to the object on top of the stack. On each end tag, the object is popped and processed, and
 * a non-null result is appended to the new top, or installed with a null argument when the stack
 * is empty. Per-tag subclasses either build pattern and template objects or change the interpreter
 * directly. The current file path is tracked so that relative names in href, learn and load
 * resolve against that file's directory, and it is restored after each nested load.
 */
package iit.utils.aiml.xml;

import iit.core.controller.JavaSystemServices;
import iit.interfaces.controller.SystemServices;
import iit.utils.aiml.AIMLCategory;
import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.AIMLPattern;
import iit.utils.aiml.AIMLThatPattern;
import iit.utils.aiml.StringList;
import iit.utils.aiml.template.AIMLBlockCondition;
import iit.utils.aiml.template.AIMLBotGet;
import iit.utils.aiml.template.AIMLDate;
import iit.utils.aiml.template.AIMLDefaultListItem;
import iit.utils.aiml.template.AIMLGet;
import iit.utils.aiml.template.AIMLInput;
import iit.utils.aiml.template.AIMLMultiPredicateCondition;
import iit.utils.aiml.template.AIMLNameValueListItem;
import iit.utils.aiml.template.AIMLRandom;
import iit.utils.aiml.template.AIMLReplace;
import iit.utils.aiml.template.AIMLSR;
import iit.utils.aiml.template.AIMLSRAI;
import iit.utils.aiml.template.AIMLSet;
import iit.utils.aiml.template.AIMLSinglePredicateCondition;
import iit.utils.aiml.template.AIMLStar;
import iit.utils.aiml.template.AIMLTemplate;
import iit.utils.aiml.template.AIMLThat;
import iit.utils.aiml.template.AIMLThatStar;
import iit.utils.aiml.template.AIMLThink;
import iit.utils.aiml.template.AIMLTopicStar;
import iit.utils.aiml.template.AIMLValueOnlyListItem;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AIMLLoader {
	/**
	 * The interpreter that receives categories, bot values, predicates, substitutions and
	 * splitters.
	 */
	public AIMLInterpreter context;
	/**
	 * Supplies file listing and input streams. The constructor substitutes JavaSystemServices when
	 * it is given null.
	 */
	public SystemServices env;
	/**
	 * Path of the file being parsed. parse sets it and load restores the caller's value
	 * afterwards. While it is null, getDirectory falls back to the root directory.
	 */
	String file;
	/**
	 * Maps tag names to creators. The Dispatcher also adds unknown tags at parse time, mapped to
	 * ignore_creator.
	 */
	private Hashtable<String, Creator> creators = new Hashtable<String, Creator>();
	/**
	 * Builds objects that drop character data. It is used for wrapper and formatting tags whose
	 * text is not kept.
	 */
	private Creator default_creator =
		new Creator()
		{
		public XMLObject create(String tag, Attributes attributes)
			{
			return new iXMLObject(tag, attributes);
			}
		};
	/**
	 * Builds objects whose install does nothing and returns null. The Dispatcher uses it for any
	 * tag that has no creator.
	 */
	private Creator ignore_creator =
		new Creator()
		{
		public XMLObject create(String tag, Attributes attributes)
			{
			return new iXMLObject(tag, attributes) 
				{
				public Object install(Dispatcher p, XMLObject x) {return null;}
				};
			}
		};
	/**
	 * When installed, loads the file named by the href attribute through load, relative to the
	 * current file's directory unless it starts with "/". If there is no href, it does nothing.
	 */
	private Creator href =
		new Creator()
		{
		public XMLObject create(String tag, Attributes attributes)
			{
			return new iXMLObject(tag, attributes) 
				{
				public Object install(Dispatcher p, XMLObject x) throws Exception
					{
					String href = getAttribute("href");
					if (href != null)
						{
						AIMLLoader.this.load(href);
						}
					return null;
					}
				};
			}
		};
		
	public AIMLLoader(AIMLInterpreter context, SystemServices env)
		{
		this.context = context;
		this.env = (env == null)?new JavaSystemServices():env;

		// Wrapper and formatting tags get the default creator, so any text directly inside them is
		// discarded.
		creators.put("bots", default_creator);
		creators.put("aiml", default_creator);
		creators.put("topic", default_creator);
		creators.put("uppercase", default_creator);
		creators.put("lowercase", default_creator);
		creators.put("formal", default_creator);
		creators.put("sentence", default_creator);
		creators.put("id", default_creator);
		creators.put("size", default_creator);
		creators.put("version", default_creator);

		// These tags only point at further files to load.
		creators.put("properties", href);
		creators.put("predicates", href);
		creators.put("substitutions", href);
		creators.put("sentence-splitters", href);

		creators.put("bot",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object process() 
						{
						// The stanza is kept when enabled is absent or exactly "true". Any other
						// value, such as "false" or "TRUE", makes process return null, so the
						// stanza is dropped.
						if (getAttribute("enabled") == null) return this;
						if ("true".equals(getAttribute("enabled"))) return this;
						if (AIMLInterpreter.bot_debug) System.err.println("ignoring disabled <bot> stanza");
						return null;
						}
					public Object postInstall(XMLObject x) 
						{
						// Yields nothing when x is null or a bots element. Otherwise it becomes an
						// AIMLBotGet reading the bot value with this name.
						return ((x == null) || "bots".equals(x.tag))?null:new AIMLBotGet(getAttribute("name"));
						}
					};
				}
			});
		creators.put("property",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object process() 
						{
						// Runs as soon as the element closes and returns null, so nothing is
						// passed up to the parent.
						AIMLLoader.this.context.setBotValue(StringList.intern(getAttribute("name")), StringList.intern(getAttribute("value")));
						return null;
						}
					};
				}
			});
		creators.put("predicate",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object process() 
						{
						// The third argument is true only when set-return is exactly "name".
						AIMLLoader.this.context.setValue(
							StringList.intern(getAttribute("name")),
							StringList.intern(getAttribute("default")),
							"name".equals(getAttribute("set-return")));
						return null;
						}
					};
				}
			});
	
		// get, date, sr, star, thatstar and topicstar all use iXMLObject, so any text inside them
		// is dropped and only their attributes reach the template.
		creators.put("get",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLGet(getAttribute("name"));
						}
					};
				}
			});
		creators.put("set",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				// Uses plain XMLObject so that text content is kept, and that content becomes the
				// set's parts.
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLSet(getAttribute("name")).setParts(contents);
						}
					};
				}
			});
		creators.put("date",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLDate(getAttribute("format"));
						}
					};
				}
			});
		creators.put("random",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				// iXMLObject drops loose text directly inside random. Child objects such as li
				// items still arrive through append.
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLRandom().setParts(contents);
						}
					};
				}
			});
		creators.put("srai",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				// Keeps text, so both literal words and nested templates become parts of the srai.
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLSRAI().setParts(contents);
						}
					};
				}
			});
		creators.put("sr",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLSR(getAttribute("index"));
						}
					};
				}
			});
		creators.put("star",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLStar(getAttribute("index"));
						}
					};
				}
			});
		creators.put("thatstar",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLThatStar(getAttribute("index"));
						}
					};
				}
			});
		creators.put("topicstar",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLTopicStar(getAttribute("index"));
						}
					};
				}
			});
	
		creators.put("think",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				// As with random, loose text inside think is dropped and only nested objects
				// become its parts.
				return new iXMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLThink().setParts(contents);
						}
					};
				}
			});
			
		creators.put("condition",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						String name = getAttribute("name");
						String value = getAttribute("value");
						// No name gives a multi-predicate condition. A name without a value gives
						// a single-predicate condition. Both together give a block condition, for
						// example name="mood" value="happy".
						return ((name == null)?
								new AIMLMultiPredicateCondition():
								(value == null)?
									new AIMLSinglePredicateCondition(name):
									new AIMLBlockCondition(name,value)).setParts(contents);
						}
					};
				}
			});
		creators.put("li",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						String name = getAttribute("name");
						String value = getAttribute("value");
						// No value gives a default item, including when only a name is present. A
						// value without a name gives a value-only item. Both together give a
						// name-value item.
						return ((value == null)?
							new AIMLDefaultListItem():
							(name == null)?
								new AIMLValueOnlyListItem(value):
								new AIMLNameValueListItem(name,value)).setParts(contents);
						}
					};
				}
			});
		
			
		creators.put("input",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) {
						// Inside a substitutions element it returns null, so the element is not
						// appended there.
						return "substitutions".equals(x.tag)?null:new AIMLInput(getAttribute("index"));
						}
					};
				}
			});
		creators.put("gender",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) {
						// gender, person and person2 behave the same way: inside substitutions
						// they yield null, and elsewhere they yield an AIMLReplace of that kind
						// over their contents.
						return "substitutions".equals(x.tag)?null:new AIMLReplace("gender").setParts(contents);
						}
					};
				}
			});
		creators.put("person",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) {
						return "substitutions".equals(x.tag)?null:new AIMLReplace("person").setParts(contents);
						}
					};
				}
			});		
		creators.put("person2",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) {
						return "substitutions".equals(x.tag)?null:new AIMLReplace("person2").setParts(contents);
						}
					};
				}
			});
		creators.put("substitute",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) {
					// Adds a find/replace pair to the interpreter, using x's tag as the first
					// argument to addSubstitution.
					public Object install(Dispatcher p, XMLObject x) throws Exception 
						{
						AIMLLoader.this.context.addSubstitution(x.tag, getAttribute("find"), getAttribute("replace"));
						return null;
						}
					};
				}
			});
		creators.put("splitter",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new iXMLObject(tag, attributes) {
					public Object process() {
						// Appends the value attribute to the interpreter's splitters as soon as
						// the element closes.
						AIMLLoader.this.context.appendSplitters(getAttribute("value"));
						return null;
						}
					};
				}
			});
		creators.put("learn",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					// Empty, so the preInstall call made when this object is appended to its
					// parent does nothing.
					public void preInstall(Dispatcher p) throws Exception 
						{
						}
					public Object install(Dispatcher p, XMLObject x) throws Exception
						{
						// Loads only when x is a bot element. The first content item, turned to a
						// string, names the file and may contain one '*' wildcard.
						if ("bot".equals(x.tag))
							{
							loadAll(getContents(0).toString());
							}
						return null;
						}
					};
				}
			});
		creators.put("that",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						// Inside a category it is a pattern matched against previous output.
						// Anywhere else it is an AIMLThat that reads back output by index.
						return "category".equals(x.tag)?
							new AIMLThatPattern(AIMLLoader.this.context, contents):
							new AIMLThat(getAttribute("index"));
						}
					};
				}
			});
		
		creators.put("pattern",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLPattern(AIMLLoader.this.context, contents);
						}
					};
				}
			});
		creators.put("template",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						return new AIMLTemplate().setParts(contents);
						}
					};
				}
			});
		creators.put("category",
			new Creator()
			{
			public XMLObject create(String tag, Attributes attributes)
				{
				return new XMLObject(tag, attributes) 
					{
					public Object postInstall(XMLObject x) 
						{
						// Takes the topic from x's name attribute, which is null when x has none.
						// The category is added straight to the interpreter and null is returned,
						// so nothing goes up the stack.
						String topic = x.getAttribute("name");
						AIMLLoader.this.context.addCategory(new AIMLCategory(topic, contents));
						return null;
						}
					};
				}
			});
		}

	public String getDirectory() {
		// With no current file, paths resolve under the app.root system property, else the working
		// directory.
		String root = System.getProperty("app.root", System.getProperty("user.dir"));
		// Keeps everything up to and including the last '/' of the current file and then appends
		// another '/'. For example, "/bots/a/std.aiml" gives "/bots/a//", and a path without '/'
		// gives "/".
		if (file != null)
			{
			String dir = file.substring(0, file.lastIndexOf("/")+1);
			return dir + "/";
			} else {
			return root + "/";
			}
		}
	/**
	 * Splits the name at the first '*'. For example, "std-*.aiml" gives pre "std-" and post
	 * ".aiml", and every listed file name that starts with pre and ends with post is loaded.
	 */
	private void loadAll(String name) {
		int n = name.indexOf("*");
		if (n >= 0)
			{
			String pre = name.substring(0,n);
			String post = name.substring(n+1);
			File[] files = env.listFiles(getDirectory());
			for (File f : files) {
				String fn = f.getName();
				// Passes the bare file name, so load resolves it against getDirectory again.
				if (fn.startsWith(pre) && fn.endsWith(post)) load(fn);
				}
			} else {
			load(name);
			}
		}
	
	/**
	 * A path starting with "/" is used as is, and any other path is taken relative to the current
	 * file's directory.
	 */
	public void load(String path) {
		if (AIMLInterpreter.bot_debug) System.err.println(file+" loads "+path);
		String absolute_file = path.startsWith("/") ? path : getDirectory() + path;
		// The caller's path is saved and restored so that, after a nested load, the enclosing
		// parse keeps resolving names against its own directory.
		String pf = file;
		file = absolute_file;
		// Each load uses a new Dispatcher with its own stack, so a nested file's elements never
		// mix with the open elements of the file that loaded it.
		new Dispatcher().parse(absolute_file);
		file = pf;
		}

	private static class iXMLObject extends XMLObject
		{
		iXMLObject(String tag, Attributes attributes)
			{
			super(tag, attributes);
			}
		/**
		 * Discards character data, so only attributes and child objects reach these elements.
		 */
		public void characters(char[] chars, int begin, int count) {}
		}
	
	private interface Creator
		{
		public XMLObject create(String tag, Attributes attributes);
		}

	class Dispatcher extends DefaultHandler 
		{
		/**
		 * Holds the elements that are open. The top is the innermost unclosed element.
		 */
		private Stack<XMLObject> stack = new Stack<XMLObject>();

		public void startElement (String u, String n, String tag, Attributes attributes) throws SAXException
			{
			Creator c = creators.get(tag);
			if (c == null)
				{
				if (AIMLInterpreter.bot_debug) System.err.printf("(ignoring tag %s)\n",tag);
				// Caching the mapping means later occurrences of the same tag skip the lookup miss
				// and the debug message.
				creators.put(tag, c = ignore_creator);
				}
			stack.push(c.create(tag, attributes));
			}

		public void characters(char[] chars, int begin, int count) throws SAXException
			{
			// Text outside every element is ignored.
			if (!stack.empty())
				{
				stack.peek().characters(chars, begin, count);
				}
			}

		public void endElement (String uri, String ln, String qn) throws SAXException
			{
			if (!stack.empty())
				{
				XMLObject x = stack.pop();
				Object o = x.process();
				if (o != null) 
					{
					// A result at the top level is installed with a null argument. A result inside
					// another element is first given preInstall and then appended to that element.
					if (stack.empty()) 
						{
						if (o instanceof XMLObject)
							{
							try
								{
								((XMLObject)o).install(this, null);
								}
							catch (Exception e)
								{
								e.printStackTrace();
								System.err.println(o);
								// The failure is printed and rethrown as SAXException, which ends
								// this parse. parse catches it, so load's caller does not see it.
								throw new SAXException(e);
								}
							}
						} 
					else 
						{
						if (o instanceof XMLObject)
							{
							try
								{
								((XMLObject)o).preInstall(this);
								}
							catch (Exception e)
								{
								e.printStackTrace();
								System.err.println(o);
								throw new SAXException(e);
								}
							}
						stack.peek().append(o);
						}
					}
				}
			}
		
		public void parse(String file)
			{
			try
				{
				if (AIMLInterpreter.bot_debug) System.err.println(AIMLLoader.this.file+" LOADING "+file);
				// Set before parsing so that href and learn elements in this file resolve relative
				// to it. load restores the previous value.
				AIMLLoader.this.file = file;

				// external entities are not resolved
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.newSAXParser().parse(env.openIn(file), this );
				}
			catch ( Exception e )
				{
				e.printStackTrace();
				System.err.println("EXCEPTION LOADING "+file+" "+(env != null));
				}
			}
		}
	
}
