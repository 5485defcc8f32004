// Stand-in for the Bukkit API.
package org.bukkit.command

interface CommandSender {
    val name: String

    fun hasPermission(name: String): Boolean

    /**
     * Prints to stdout, where Bukkit delivers it to the sender.
     */
    fun sendMessage(message: String) = println("[$name] $message")
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String>?
}

class Command(val usage: String) {
    var tabCompleter: TabCompleter? = null
}
