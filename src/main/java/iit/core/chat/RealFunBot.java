package iit.core.chat;

import iit.interfaces.IC.ChatBot;
import iit.interfaces.controller.Controller;
import iit.interfaces.controller.SystemServices;
import iit.interfaces.nameservice.NameService;
import iit.utils.ModuleBase;
import iit.utils.aiml.AIMLInterpreter;

/**
 * A chat bot driven by AIML rules, implemented as a module.
 * 
 * Requires: controller
 * 
 * Provides: ChatBot
 * 
 */
public class RealFunBot extends ModuleBase implements ChatBot {

    /* the address for registration of this module */
    private static final String SERVICE = ChatBot.class.getName();

    /* name server */
    private NameService nameServer;

    /* OS */
    private SystemServices env;

    /* AIML interpreter */
    private AIMLInterpreter aiml;

    /* construction is implemented by ModuleBase, which sets variables.. */
    public RealFunBot(Controller controller, 
                      Object options,
                      String[] args) {
        super(controller,options,args);
        // The name server is fetched here because register uses it. The system services are
        // fetched later, in initialise.
        nameServer = this.controller.getNameServer();
    }

    /****************************** MODULE INTERFACE ***************************/

    /* Register 'this' with the name server
     */
    public void register() {
        nameServer.register(SERVICE,this);
    }

    /* Initialise 'this'
     */
    public void initialise() {
        this.env = controller.getServices();
    }

    /* Run 'this' module 
     */
    public void run() {
        // the rules file is loaded in the run phase
        try {
            AIMLInterpreter bot = new AIMLInterpreter(this.env);
            // The "ruleset" attribute names the rules file and defaults to realfunbot.xml.
            String rules = getStringAttribute("ruleset", "realfunbot.xml");
            bot.load(rules);
            // aiml is set only after load succeeds, so a failed load leaves chat giving the
            // placeholder reply.
            aiml = bot;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String chat(String utt) {
        // Until run has loaded the rules, or if the load failed, this returns a fixed reply
        // instead of calling the interpreter.
        return this.aiml == null ? "I'm not myself, yet" : this.aiml.interpret(utt);
    }
}
