// Stand-in for the Bukkit API and a console server: only what StarterKit calls.
package org.bukkit

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File

object Bukkit {
    lateinit var server: Server

    fun getOnlinePlayers() = server.online

    /**
     * Matches only the whole name, ignoring case, while Bukkit's getPlayer also falls back to an
     * online name that begins with it.
     */
    fun getPlayer(name: String) = server.online.find { it.name.equals(name, true) }

    // Throws on what is no selector or valid name, as the real call does.
    fun selectEntities(sender: CommandSender, selector: String) = when (selector) {
        "@a" -> server.online.toList()
        "@s" -> listOfNotNull(sender as? Player)
        "@p", "@r" -> server.online.shuffled().take(1)
        else -> if (selector.matches(Regex("\\w{1,16}"))) listOfNotNull(getPlayer(selector)) else throw IllegalArgumentException(selector)
    }
}

enum class ChatColor {
    RED, GREEN, DARK_GRAY, YELLOW, GRAY;

    /**
     * Every color prints as an empty string here, unlike Bukkit's ChatColor, which gives its §
     * color code.
     */
    override fun toString() = ""
}

// No items first; tools, weapons and armor, which stack to 1, last.
enum class Material {
    AIR, FIRE, STONE, DIRT, BOW, SHIELD, IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET;

    val isAir get() = this == AIR
    val isItem get() = this > FIRE
    val maxStackSize get() = if (this > DIRT) 1 else 64
}

class World {
    /**
     * Only prints a line and spawns no item entity, unlike Bukkit, which drops the item into the
     * world.
     */
    fun dropItemNaturally(location: String, item: ItemStack) = println("${item.type} x${item.amount} dropped at $location")
}

class Server(dir: File) : CommandSender {
    override val name = "console"
    val online = mutableListOf<Player>()
    val pluginManager = this
    private val players = mutableMapOf<String, Player>()
    private val handlers = mutableListOf<(PlayerJoinEvent) -> Any?>()
    private val yml = Yaml().load<Map<*, *>>(javaClass.getResource("/plugin.yml")!!.readText())
    val commands = (yml["commands"] as Map<*, *>).entries.associate { (name, it) -> "$name" to Command("${(it as Map<*, *>)["usage"]}") }
    private val plugin = Class.forName("${yml["main"]}").getDeclaredConstructor().newInstance() as JavaPlugin

    init {
        Bukkit.server = this
        plugin.dataFolder = File(dir, "plugins/${yml["name"]}")
        plugin.onEnable()
    }

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.forEach { handlers += { event -> it.invoke(listener, event) } }
    }

    fun handle(line: String) {
        val (who, typed) = if (": " in line) line.split(": ", limit = 2) else listOf("", line)
        val w = typed.split(" ")
        val command = commands[w[0]]
        val args = w.drop(1).toTypedArray()
        val sender = if (who == "") this else player(who.removePrefix("tab "))
        if (who.startsWith("tab ")) println(command!!.tabCompleter?.onTabComplete(sender, command, w[0], args).orEmpty().joinToString(" "))
        else if (command != null) {
            if (!plugin.onCommand(sender, command, w[0], args)) sender.sendMessage(command.usage.replace("<command>", w[0]))
        } else when (w[0]) {
            "join" -> players.getOrPut(w[1]) { Player(w[1]) }.let { player ->
                online += player
                handlers.forEach { it(PlayerJoinEvent(player)) }
                player.playedBefore = true
            }
            "quit" -> online -= player(w[1])
            "op" -> player(w[1]).isOp = true
            "item" -> player(w[1]).inventory.setItem(w[2].toInt(), ItemStack(Material.valueOf(w[3]), w.getOrElse(4) { "1" }.toInt()))
            "inv" -> player(w[1]).inventory.let { inv -> for (i in 0 until inv.size) inv.getItem(i)?.let { println("$i ${it.type} x${it.amount}") } }
        }
    }

    private fun player(name: String) = Bukkit.getPlayer(name) ?: error("$name is not online")

    override fun hasPermission(name: String) = true
}

fun main() {
    val server = Server(File("."))
    generateSequence(::readLine).forEach { line -> runCatching { server.handle(line) }.onFailure { println("Error: ${it.message}") } }
}
