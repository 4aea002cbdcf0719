package it.seltevo.lats;

import it.seltevo.lats.icms.ICMSInstance;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiRequest;

import stubs.asterisk.AsteriskStandIn;

/**
 * Test helper: one call placed by the Asterisk stand-in on asterisk-java's FastAGI server, the body
 * running on the real AgiChannel; the body's result (or exception) is brought back to the test.
 */
public final class AgiCall {
	public interface Body {
		Object run(AgiRequest request, AgiChannel chan) throws Exception;
	}

	public final List<String> commands;
	public final Object result;

	private AgiCall(List<String> commands, Object result) {
		this.commands = commands;
		this.result = result;
	}

	public static AgiCall place(Body body, Consumer<AsteriskStandIn> setup) throws Exception {
		AtomicReference<Object> out = new AtomicReference<>();
		AtomicReference<Throwable> err = new AtomicReference<>();
		int port = FastAgi.serve((request, channel) -> {
			try {
				out.set(body.run(request, channel));
			} catch (Throwable t) {
				err.set(t);
			}
		});
		AsteriskStandIn pbx = new AsteriskStandIn(port, "flow");
		setup.accept(pbx);
		List<String> commands = pbx.call();
		if (err.get() != null)
			throw new AssertionError("call flow failed", err.get());
		return new AgiCall(commands, out.get());
	}

	/** The caller program: loads flow instance id from the file, runs it with info, saves the call record. */
	public static Body flow(TestDb db, int id, CallInfo info) {
		return (request, chan) -> {
			info.setUniqueid(request.getUniqueId());
			info.setStartTimestamp(System.currentTimeMillis());
			ICMSInstance instance = db.icms.loadICMSInstance(id);
			int outcome = instance.getICMS().execute(instance, chan, info, new StdoutLoggingInterface());
			db.cdr.save(info);
			return outcome;
		};
	}
}
