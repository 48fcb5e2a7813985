/*
 * Template that formats the current time with format through LinuxDateFormat and splits the result
 * into words.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.LinuxDateFormat;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

import java.util.Date;

public class AIMLDate extends CompositeTemplate implements Transportable {

	public AIMLDate() {
	}
	
	public AIMLDate(String fmt) {
		if (fmt != null) this.format = fmt;
	}
	
	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		// Takes a new Date on each evaluation, so repeated evaluations can give different text.
		return new StringList(LinuxDateFormat.format(format, new Date()));
	}

	protected String getArgs() {
		return format;
	}
	
	public String format;
}
