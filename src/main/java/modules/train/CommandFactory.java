package modules.train;

/**
 * This class generates a formatted string and returns a result
 */
class CommandFactory {

    private CommandFactory() {
    }

    /**
     * Joins in a conventional command format the string passed as parameter
     *
     * @param command    original string
     * @param arguments  arguments string
     * @return           new formatted string
     */
    public static String create(String command, String arguments) {
        return arguments == null ? command + '\n' : command + " " + arguments + '\n';
    }

    /**
     * This method makes a simple verification and separates the return argument of a command
     *
     * @param command    original string
     * @param s          string with the commands
     *
     * @return received answer
     *
     * @throws CommandException
     */
    public static String getResult(String command, String s) throws CommandException {

        String[] splitS = s.split(":");

        if (!command.equals(splitS[0]))
            throw new CommandException();
        else{
            System.err.println("CommandFactory.getResult: "+splitS[1]);
            return splitS[1].substring(1,splitS[1].length()-1);
        }
    }
}
