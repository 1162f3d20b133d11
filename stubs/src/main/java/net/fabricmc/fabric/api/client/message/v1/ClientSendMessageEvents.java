// Stand-in for the loader API's chat-send events: a message or command is sent only if every listener allows it.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = Event.create(listeners -> message -> {
        for (AllowChat l : listeners) if (!l.allowSendChatMessage(message)) return false;
        return true;
    });

    public static final Event<AllowCommand> ALLOW_COMMAND = Event.create(listeners -> command -> {
        for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });

    private ClientSendMessageEvents() {}

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    /** The command comes without its leading slash. */
    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
