// Stand-in for the Bukkit API.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.logging.Logger

open class JavaPlugin {
    lateinit var dataFolder: File
    val logger = Logger.getLogger(javaClass.simpleName)
    val server get() = Bukkit.server
    private val file get() = File(dataFolder, "config.yml")
    private var loaded: FileConfiguration? = null
    val config get() = loaded ?: FileConfiguration(file).also { loaded = it }

    open fun onEnable() {}

    open fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>) = false

    fun getCommand(name: String) = server.commands[name]

    fun saveDefaultConfig() {
        if (!file.exists()) file.apply { parentFile.mkdirs() }.writeBytes(javaClass.getResource("/config.yml")!!.readBytes())
    }

    fun reloadConfig() {
        loaded = FileConfiguration(file)
    }

    fun saveConfig() = config.save()
}

class ConfigurationSection(private val map: Map<*, *>) {
    /**
     * Ignores deep, while Bukkit's getKeys(true) also lists nested paths.
     */
    fun getKeys(deep: Boolean) = map.keys.map { "$it" }
}

// Dotted paths into the YAML tree; a stack set is kept, and saved as its type and amount.
@Suppress("UNCHECKED_CAST")
class FileConfiguration(private val file: File) {
    private val root = file.takeIf { it.exists() }?.let { Yaml().load<MutableMap<Any?, Any?>>(it.readText()) } ?: LinkedHashMap()
    private val comments = mutableMapOf<String, List<String>>()

    private fun get(path: String) = path.split('.').fold<String, Any?>(root) { map, key -> (map as? Map<*, *>)?.entries?.find { "${it.key}" == key }?.value }

    fun getConfigurationSection(path: String) = (get(path) as? Map<*, *>)?.let(::ConfigurationSection)

    /**
     * Also builds a stack from a plain type and amount map, where Bukkit returns only serialized
     * ItemStacks and otherwise null.
     */
    fun getItemStack(path: String) = get(path).let { it as? ItemStack ?: (it as? Map<*, *>)?.let { map -> ItemStack(Material.valueOf("${map["type"]}"), map["amount"] as Int) } }

    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val map = keys.dropLast(1).fold(root) { map, key -> map.getOrPut(key) { LinkedHashMap<Any?, Any?>() } as MutableMap<Any?, Any?> }
        if (value == null) map.remove(keys.last()) else map[keys.last()] = value
    }

    fun setInlineComments(path: String, lines: List<String>) {
        comments[path] = lines
    }

    fun save() = file.writeText(dump(root, ""))

    private fun dump(map: Map<*, *>, path: String): String = map.entries.joinToString("") { (key, it) ->
        val value = (it as? ItemStack)?.run { mapOf("type" to type, "amount" to amount) } ?: it
        val line = "  ".repeat(path.count { it == '.' }) + "$key:" + comments["$path$key"]?.joinToString(" ", " # ").orEmpty()
        if (value is Map<*, *>) "$line\n" + dump(value, "$path$key.") else "$line $value\n"
    }
}
