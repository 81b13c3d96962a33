package modules.train;

/**
 * This exception must be used when a train engine sends to the client module a command with a wrong format or when
 * the client receives a command with a wrong format or, finally when this wrong format is dectected in a
 * real formatted command.
 */
class CommandException extends Exception {

    /**
     * Carries no message or cause, so the exception type alone signals the fault.
     */
    public CommandException() {
    }

}
