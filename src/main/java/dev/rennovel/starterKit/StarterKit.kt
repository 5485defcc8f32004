/*
 * Hands out a starter kit of items stored in the plugin config, keyed by inventory slot number,
 * and lets admins manage it through the sk command. A player's first join triggers giveKit in
 * forcing mode, which puts each item straight into its slot. The give subcommand uses non-forcing
 * mode, and remove takes matching items back out. The clone subcommand rewrites the stored kit
 * from the sender's inventory. Reload rereads the file, and tab completion suggests subcommands
 * and targets.
 */
package dev.rennovel.starterKit

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class StarterKit : JavaPlugin(), Listener, TabCompleter {

    override fun onEnable() {
        val info = listOf(
            "=================================",
            "       StarterKit v2 Loaded      ",
            "=================================",
            "    Armor & Slot Support Fix     ",
            "   Author: Jaxrell               ",
            "================================="
        )
        info.forEach { logger.info(it) }

        // Writes the bundled default config only when none exists yet, so the starterkit.items
        // lookups below have a file to read.
        saveDefaultConfig()
        server.pluginManager.registerEvents(this, this)
        getCommand("sk")?.tabCompleter = this
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        if (!event.player.hasPlayedBefore()) {
            // Forcing mode overwrites whatever already sits in each kit slot.
            giveKit(event.player, true)
        }
    }

    private fun giveKit(player: Player, forceSlots: Boolean) {
        // Each key under starterkit.items is a slot index stored as text. If the section is
        // missing, the method returns before touching the inventory.
        val kitKeys = config.getConfigurationSection("starterkit.items")?.getKeys(false) ?: return
        val inv = player.inventory

        for (slotStr in kitKeys) {
            // A key that is not a number, such as "abc", is skipped.
            val slot = slotStr.toIntOrNull() ?: continue
            val item = config.getItemStack("starterkit.items.$slot") ?: continue

            if (forceSlots) {
                setSlotDirectly(player, slot, item)
            } else {
                // An empty or air slot takes the item in place. Otherwise the item goes to any
                // free space, and each leftover stack that addItem reports is dropped at the
                // player's feet.
                if (inv.getItem(slot) == null || inv.getItem(slot)?.type?.isAir == true) {
                    setSlotDirectly(player, slot, item)
                } else {
                    inv.addItem(item.clone()).forEach { (_, leftover) ->
                        player.world.dropItemNaturally(player.location, leftover)
                    }
                }
            }
        }
        // Resends the inventory to the client so the changes show at once.
        player.updateInventory()
    }

    private fun setSlotDirectly(player: Player, slot: Int, item: ItemStack) {
        val inv = player.inventory
        // Bukkit numbers the player inventory with 36 to 39 as boots, leggings, chestplate and
        // helmet, and 40 as the off-hand. For example, key "39" ends up as the helmet.
        when (slot) {
            36 -> inv.boots = item
            37 -> inv.leggings = item
            38 -> inv.chestplate = item
            39 -> inv.helmet = item
            40 -> inv.setItemInOffHand(item)
            else -> inv.setItem(slot, item)
        }
    }

    private fun removeKit(player: Player) {
        val kitKeys = config.getConfigurationSection("starterkit.items")?.getKeys(false) ?: return
        for (slotStr in kitKeys) {
            val slot = slotStr.toIntOrNull() ?: continue
            val kitItem = config.getItemStack("starterkit.items.$slot") ?: continue
            // removeItem matches by item, not by slot. A kit entry of 16 bread takes 16 bread from
            // wherever it is held.
            player.inventory.removeItem(kitItem.clone())
        }
        player.updateInventory()
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        // The permission gate comes before everything else, so even help needs starterkit.admin.
        if (!sender.hasPermission("starterkit.admin")) {
            sender.sendMessage("${ChatColor.RED}No permission!")
            return true
        }

        if (args.isEmpty() || args[0].equals("help", ignoreCase = true)) {
            sendHelp(sender)
            return true
        }

        // Lowercasing makes "GIVE" and "give" the same action.
        val action = args[0].lowercase()

        when (action) {
            "reload" -> {
                reloadConfig()
                sender.sendMessage("${ChatColor.GREEN}✔ Configuration reloaded!")
            }
            "clone" -> {
                if (sender !is Player) return true
                // Clearing the section first stops slots that are now empty from keeping their old
                // kit items.
                config.set("starterkit.items", null)
                val inv = sender.inventory
                for (i in 0 until inv.size) {
                    val item = inv.getItem(i) ?: continue
                    // Skips materials that cannot exist as inventory items.
                    if (!item.type.isItem) continue
                    
                    // The key is the slot index, which giveKit later reads back to choose where
                    // each item goes.
                    config.set("starterkit.items.$i", item.clone())
                    // Підписи для слотів броні та лівої руки
                    when (i) {
                        36 -> config.setInlineComments("starterkit.items.$i", listOf("Boots"))
                        37 -> config.setInlineComments("starterkit.items.$i", listOf("Leggings"))
                        38 -> config.setInlineComments("starterkit.items.$i", listOf("Chestplate"))
                        39 -> config.setInlineComments("starterkit.items.$i", listOf("Helmet"))
                        40 -> config.setInlineComments("starterkit.items.$i", listOf("Off-hand"))
                    }
                }
                saveConfig()
                sender.sendMessage("${ChatColor.GREEN}✔ Kit saved! Armor and Off-hand will now equip automatically.")
            }
            "give", "remove" -> {
                // Returning false makes Bukkit show the command's usage text.
                if (args.size < 2) return false
                val targets = try {
                    // Understands vanilla selectors such as @a. If the argument cannot be parsed,
                    // the catch falls back to a single player lookup by name.
                    Bukkit.selectEntities(sender, args[1]).filterIsInstance<Player>()
                } catch (e: Exception) {
                    listOf(Bukkit.getPlayer(args[1])).filterNotNull()
                }
                if (targets.isEmpty()) {
                    sender.sendMessage("${ChatColor.RED}No players found.")
                    return true
                }
                // Give runs in non-forcing mode so items the target already holds are kept.
                targets.forEach { if (action == "give") giveKit(it, false) else removeKit(it) }
                sender.sendMessage("${ChatColor.GREEN}✔ Kit action completed.")
            }
        }
        return true
    }

    private fun sendHelp(sender: CommandSender) {
        sender.sendMessage("${ChatColor.DARK_GRAY}--- ${ChatColor.GREEN}StarterKit v2 ${ChatColor.DARK_GRAY}---")
        sender.sendMessage("${ChatColor.YELLOW}/sk clone ${ChatColor.GRAY}- Saves your inv + auto-equips armor")
        sender.sendMessage("${ChatColor.YELLOW}/sk give <target> ${ChatColor.GRAY}- Safety-first delivery")
        sender.sendMessage("${ChatColor.YELLOW}/sk remove <target> ${ChatColor.GRAY}- Remove kit items")
        sender.sendMessage("${ChatColor.YELLOW}/sk reload ${ChatColor.GRAY}- Reload config")
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String>? {
        if (args.size == 1) {
            // Suggests only subcommands that start with what has been typed, ignoring case.
            return listOf("clone", "give", "remove", "reload", "help").filter { it.startsWith(args[0].lowercase()) }
        }
        if (args.size == 2 && (args[0] == "give" || args[0] == "remove")) {
            val selectors = listOf("@a", "@s", "@p", "@r")
            return (selectors + Bukkit.getOnlinePlayers().map { it.name }).filter { it.startsWith(args[1], true) }
        }
        // An empty list, rather than null, stops Bukkit from adding its default player-name
        // suggestions.
        return emptyList()
    }
}
