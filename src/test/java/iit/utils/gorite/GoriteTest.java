/*
 * Exercises the goal utilities of this package by running them through a Performer, usually on the
 * test thread, and reads their effects from Data values, relations or elapsed time. Goals that
 * block, such as waits on a signal, go through start, which runs an intention on its own thread
 * and returns its result as a FutureTask. record goals append to a shared queue, which makes the
 * order in which intentions went on visible, and the timing checks rely on plan running its goals
 * one after another. One test also extracts the README's example, runs it in a separate JVM and
 * checks what it prints.
 */
package iit.utils.gorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bellavia.data.Ref;
import com.bellavia.data.Relation;
import com.bellavia.gorite.Data;
import com.bellavia.gorite.FailGoal;
import com.bellavia.gorite.Goal;
import com.bellavia.gorite.Performer;
import com.bellavia.gorite.Plan;

import iit.Run;

public class GoriteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Always passes. Entries go into a BlockingQueue so the test thread can take() and block until
	 * a goal has been reached.
	 */
	static Goal record(BlockingQueue<String> log, String entry) {
		return new Goal("record " + entry) {
			public States execute(Data data) {
				log.add(entry);
				return States.PASSED;
			}
		};
	}

	static Plan plan(Goal... goals) {
		return new Plan("plan", goals);
	}

	/** Starts goal as an intention in a thread of its own; get() is its result. */
	static FutureTask<Boolean> start(Performer p, Goal goal, Data data) {
		// The intention's boolean result becomes get(); get() has no timeout, so a goal that never
		// ends blocks the test.
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> p.performGoal(goal, "intention", data));
		new Thread(task).start();
		return task;
	}

	@Test
	public void readmeExampleRuns() throws Exception {
		// Read relative to the working folder, so the test must run from the project root.
		String readme = Files.readString(new File("README.md").toPath());
		StringBuilder src = new StringBuilder();
		// Starting at the "## Goal utilities" heading, lines are skipped until the first indented
		// import, and indented or blank lines are then copied until the first unindented text. A
		// missing heading makes indexOf return -1, and substring then throws.
		for (String line : readme.substring(readme.indexOf("## Goal utilities")).split("\n")) {
			if (src.length() == 0 && !line.startsWith("    import "))
				continue;
			if (!line.isBlank() && !line.startsWith("    "))
				break;
			// Strips the four-space Markdown code indent.
			src.append(line.replaceFirst("^    ", "")).append('\n');
		}
		File example = tmp.newFile("Example.java");
		Files.writeString(example.toPath(), src);
		Run run = new Run(example.getPath());
		assertEquals(run.err(), 0, run.await(30000));
		assertEquals("in time: true\ntoo slow: false\nreceived: hello\n", run.out());
	}

	@Test
	public void timeoutGoalPassesOnceItsTimeHasRunAndApplyFailsAtTheTimeout() throws Exception {
		Performer p = new Performer(null);
		Data data = new Data();
		assertTrue(p.performGoal(plan(TimeoutGoal.captureNow("t0"), new TimeoutGoal("wait", 150),
			TimeoutGoal.captureNow("t1")), "i", data));
		// The two captured times are Longs; a difference of at least 150 ms shows the plan did not
		// move on before the wait goal passed.
		assertTrue((Long) data.getValue("t1") - (Long) data.getValue("t0") >= 150);
		long start = System.currentTimeMillis();
		// The 5000 ms goal is cut off at 150 ms, and the upper bound of 2000 ms shows that apply
		// did not wait for it to finish.
		assertFalse(p.performGoal(TimeoutGoal.apply(150, new TimeoutGoal("slow", 5000)), "i", new Data()));
		long took = System.currentTimeMillis() - start;
		assertTrue(took + " ms", took >= 150 && took < 2000);
	}

	@Test
	public void signalStoreFailsOnUnpreparedNamesAndFiresOnce() throws Exception {
		Performer p = new Performer(null);
		SignalStore store = new SignalStore();
		// On a name that was never prepared, both waiting and triggering fail at once rather than
		// block.
		assertFalse(p.performGoal(store.waitFor("s"), "i", new Data()));
		assertFalse(p.performGoal(store.trigger("s"), "i", new Data()));
		assertTrue(p.performGoal(store.prepare("s"), "i", new Data()));
		Data sender = new Data();
		sender.setValue("v", 7);
		// The trigger carries the sender's value of v, here 7.
		assertTrue(p.performGoal(store.trigger("s", "v"), "i", sender));
		// Fired before the wait: the waiter passes at once with the data.
		Data waiter = new Data();
		// The signal had already fired, so the wait returns straight away and copies 7 into "got"
		// in the waiter's data.
		assertTrue(p.performGoal(store.waitFor("s", "got"), "i", waiter));
		assertEquals(7, waiter.getValue("got"));
	}

	@Test
	public void signallingGoalsAreFoundByNameAndTheTimedWaitFails() throws Exception {
		// The performer's goals include these Signalling instances, so plain goals named "prepare
		// for s", "await s" and "trigger s" are carried out by them; "in" and "out" are the data
		// names that are read and written.
		Performer p = new Performer(null, new Signalling("s", "in", "out", 0), new Signalling("late", 150));
		assertTrue(p.performGoal(new Goal("prepare for s"), "i", new Data()));
		Data waiter = new Data();
		FutureTask<Boolean> waiting = start(p, new Goal("await s"), waiter);
		// After 100 ms, the waiter must still be blocked, which shows that "await s" really waits
		// for the trigger.
		Thread.sleep(100);
		assertFalse(waiting.isDone());
		Data sender = new Data();
		sender.setValue("in", "hi");
		assertTrue(p.performGoal(new Goal("trigger s"), "i", sender));
		assertTrue(waiting.get());
		assertEquals("hi", waiter.getValue("out"));

		long start = System.currentTimeMillis();
		// Nothing triggers "late", so the wait fails, and only after at least 150 ms, the limit
		// given to that Signalling.
		assertFalse(p.performGoal(plan(new Goal("prepare for late"), new Goal("await late")), "i", new Data()));
		assertTrue(System.currentTimeMillis() - start >= 150);
	}

	@Test
	public void limitCounterPassesOnlyWhenItRunsOut() throws Exception {
		Performer p = new Performer(null);
		Goal dec = LimitCounter.decrement("c");
		// After reset to 3, the first two decrements do not run out and fail, and each FailGoal
		// turns that into a pass. The third decrement runs out and passes, so the plan passes.
		assertTrue(p.performGoal(plan(LimitCounter.reset("c", 3), new FailGoal("fails", new Goal[] { dec }),
			new FailGoal("fails", new Goal[] { dec }), dec), "i", new Data()));
		// A single decrement after reset to 3 does not run out, so the plan fails.
		assertFalse(p.performGoal(plan(LimitCounter.reset("c", 3), dec), "i", new Data()));
	}

	@Test
	public void beliefsBindUnboundVariablesFromData() throws Exception {
		Performer p = new Performer(null);
		Relation mood = new Relation("mood");
		Ref who = new Ref("who");
		// who is unbound; each run takes its value from the "who" entry in that run's data.
		Goal update = new UpdateBelief(mood, new Object[] { who, "happy" });
		for (String name : new String[] { "sue", "tom" }) {
			Data data = new Data();
			data.setValue("who", name);
			assertTrue(p.performGoal(update, "i", data));
		}
		// The shared Ref is still unbound after both runs, so the binding lives only for the run.
		assertNull(who.get());
		assertTrue(p.performGoal(new UpdateBelief(mood.get("ann", "sad")), "i", new Data()));
		assertEquals("mood(sue, happy) mood(tom, happy) mood(ann, sad)", mood.toString());

		Data data = new Data();
		data.setValue("who", "sue");
		// who comes from the data as "sue", and how has no value, so it matches any mood; only
		// mood(sue, happy) is removed.
		assertTrue(p.performGoal(new DeleteBelief(mood, new Object[] { new Ref("who"), new Ref("how") }), "i", data));
		assertEquals("mood(tom, happy) mood(ann, sad)", mood.toString());
		// Empty data leaves who unbound, so every tuple with "happy" goes, here mood(tom, happy).
		assertTrue(p.performGoal(new DeleteBelief(mood.get(new Ref("who"), "happy")), "i", new Data()));
		assertEquals("mood(ann, sad)", mood.toString());
	}

	@Test
	public void allowFirstLetsTheWaitingFirstIntentionGoOnBeforeTheOneThatWokeIt() throws Exception {
		Performer p = new Performer(new TGMGAllowFirst("allow first"));
		SignalStore store = new SignalStore();
		BlockingQueue<String> log = new LinkedBlockingQueue<String>();
		Data first = new Data();
		FutureTask<Boolean> a = start(p, plan(store.prepare("s"), record(log, "a0"), store.waitFor("s", "got"),
			record(log, "a")), first);
		// Blocks until intention a has prepared s, so the trigger below cannot hit an unprepared
		// name and fail.
		assertEquals("a0", log.take());
		Data second = new Data();
		second.setValue("msg", "hello");
		// Runs on the test thread: it fires s, then records b, and it returns only after its whole
		// plan has finished.
		assertTrue(p.performGoal(plan(store.trigger("s", "msg"), record(log, "b")), "second", second));
		assertTrue(a.get());
		assertEquals("hello", first.getValue("got"));
		// a0 was already taken out, so only the entries written after the signal remain; "a" must
		// come before "b".
		List<String> order = new ArrayList<String>(log);
		assertEquals(List.of("a", "b"), order);
	}
}
