/*
 * Bukkit plugin that lets players report online players and lets operators list, view, review and
 * delete those reports. Reports live in two YAML files, one for open and one for reviewed, held in
 * static fields that onEnable loads before any command or join event can touch them. /report
 * writes a new entry under an ID from getCurrentID, which scans both files, so IDs stay unique
 * after entries move between files. A per-player cooldown list, cleared by a delayed scheduler
 * task, limits how often non-operators can report. Operators who join get the open IDs one second
 * later if the Join-message setting is true.
 */
package me.renberix.corereport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener{
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Holds names of reporters still within their cooldown; a name is added per report and removed
	 * by a scheduled task, so it can appear more than once if an operator reports repeatedly.
	 */
	public ArrayList<String> report = new ArrayList<String>();
	public static FileConfiguration openreportsConfig;
	public static FileConfiguration reviewedreportsConfig;
	public static File openreportsFile;
	public static File reviewedreportsFile;
	public void onEnable(){
		openreportsFile = new File(getDataFolder(), "openreports.yml");
	    
	    try {
	        // createNewFile leaves an existing file untouched, so stored reports survive restarts;
	        // any failure here is swallowed and loading continues.
	        openreportsFile.createNewFile();
	    } catch (Exception e) { }
	    
	    openreportsConfig = YamlConfiguration.loadConfiguration(openreportsFile);
		getConfig().options().copyDefaults(true);
		try {
	        openreportsConfig.save(openreportsFile);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
		reviewedreportsFile = new File(getDataFolder(), "reviewedreports.yml");
		try {
	        reviewedreportsFile.createNewFile();
	    } catch (Exception e) { }
		
		reviewedreportsConfig = YamlConfiguration.loadConfiguration(reviewedreportsFile);
		try {
	        reviewedreportsConfig.save(reviewedreportsFile);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
		PluginManager manager = this.getServer().getPluginManager();
		manager.registerEvents(this, this);
		// Anything other than the exact strings "true" or "false", including a missing key, is
		// reset to true and written back, so the join handler only ever sees a valid value.
		if (!"true".equals(getConfig().getString("Join-message")) && !"false".equals(getConfig().getString("Join-message"))){
			this.getConfig().set("Join-message", true);
			saveConfig();
		}
	}
	public void onDisable(){
		saveConfig();
	}
	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
	final Player p = event.getPlayer();
	if (p.isOp()){
		if("true".equals(getConfig().getString("Join-message"))){
	      // Delay of 20 ticks, about one second at the normal tick rate, so the message arrives
	      // after the join finishes; the key set is read when the task runs, not when the player
	      // joins.
	      Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	        public void run() {
	    		p.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + openreportsConfig.getKeys(false));
	        }
	      }, 20L);
		}
	}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.RED + "Only players can use this command.");
			return true;
		}
		final Player player = (Player) sender;
		final Player target;
		String reason = "";
		// Computed on every player command, before the label is checked, so it reflects the files
		// as they stand at that moment.
		int newID = this.getCurrentID();
		
		if(label.equalsIgnoreCase("report")){
			if(args.length == 0){
			player.sendMessage(ChatColor.GOLD + "Use: /report [Playername] [Reason]");
			}else{
				if(args.length == 1){
					player.sendMessage(ChatColor.GOLD + "Use: /report [Playername] [Reason]");
				}else{
					if(args.length >= 2){
						target = Bukkit.getPlayerExact(args[0]);
						// Converts minutes to ticks at 20 ticks per second times 60; for example a
						// Reportcooldown of 3 gives 3600 ticks, and a missing key gives 0, so the
						// name is removed on the next run of the scheduler.
						int cooldown = getConfig().getInt("Reportcooldown") * 1200;
						if (target != null) {
							// Operators skip the cooldown check entirely; the message wording
							// depends only on whether the configured minutes equal 1.
							if(report.contains(player.getName())){
								if(!player.isOp()){
									if(getConfig().getInt("Reportcooldown") == 1){
									player.sendMessage(ChatColor.RED + "You can only report one player per minute!");
									return false;
									}
									player.sendMessage(ChatColor.RED + "You can only report one player every " +
								    		getConfig().getInt("Reportcooldown") + " minutes!");
									return false;
								}
							}
							// Joins every word after the player name with a trailing space, so
							// ["Bob","fly","hack"] gives "fly hack "; the operator message relies
							// on that trailing space before "with report-ID".
							for (int i = 1; i < args.length; i++) {
			            		reason = reason + args[i];
			            		reason = reason + " ";
			            	}
							report.add(player.getName());
							
						      Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						        public void run() {
						          report.remove(player.getName());
						        }
						      }, cooldown);
							player.sendMessage(ChatColor.GOLD + "You've reported " + ChatColor.LIGHT_PURPLE + args[0] );
							for(Player p: Bukkit.getOnlinePlayers()){
								if(p.isOp()){
									p.sendMessage(ChatColor.LIGHT_PURPLE + player.getName() + ChatColor.GOLD +" has reported " + ChatColor.LIGHT_PURPLE + target.getName() + 
											ChatColor.GOLD + " for " + ChatColor.LIGHT_PURPLE + reason + ChatColor.GOLD + "with report-ID: "  + ChatColor.LIGHT_PURPLE + newID);
								}
					    	}
			                // Each report is stored as three keys under its numeric ID in the open
			                // file; the name is the argument as typed, not the target's resolved
			                // name.
			                openreportsConfig.set(newID + ".name", args[0]);
			                openreportsConfig.set(newID + ".reason", reason);
			                openreportsConfig.set(newID + ".reporter", player.getName());
			                try {
								openreportsConfig.save(openreportsFile);
								reviewedreportsConfig.save(reviewedreportsFile);
							} catch (IOException e) {
						    	e.printStackTrace();
						    }
			                saveConfig();
							return false;
						}else{
							player.sendMessage(ChatColor.RED + "Player " + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.RED + " is not online!");
					}
			}
		}
		}
		}else if(label.equalsIgnoreCase("corereport")){
		// Every corereport subcommand, including list, requires operator status.
		if(player.isOp()){
		if(args.length == 0){
				player.sendMessage(ChatColor.GOLD + "Use: /corereport [list|admin]");
			}else{
				if(args.length == 1){
					if(args[0].equalsIgnoreCase("list")){
						player.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + openreportsConfig.getKeys(false));
					}
					if(args[0].equalsIgnoreCase("admin")){
						player.sendMessage(ChatColor.GOLD + "Use: /corereport admin [view|review|delete]");
					}
					if (!args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("admin")){
						player.sendMessage(ChatColor.GOLD + "Use: /corereport [list|admin]");
					}
				}else{
					// With two arguments only the second word is checked for the hint, whatever
					// the first word is.
					if(args.length == 2){
						if(args[1].equalsIgnoreCase("view")){
							player.sendMessage(ChatColor.GOLD + "Use: /corereport admin view [report-ID]");
						}
						if(args[1].equalsIgnoreCase("review")){
							player.sendMessage(ChatColor.GOLD + "Use: /corereport admin review [report-ID]");
						}
						if(args[1].equalsIgnoreCase("delete")){
							player.sendMessage(ChatColor.GOLD + "Use: /corereport admin delete [report-ID]");
						}
						if(!args[1].equalsIgnoreCase("view") && !args[1].equalsIgnoreCase("review") && !args[1].equalsIgnoreCase("delete")){
							player.sendMessage(ChatColor.GOLD + "Use: /corereport admin [view|review|delete]");
						}
					}else{
				// The three actions are separate ifs on the second argument, so an unrecognised
				// action falls through with no message but still reaches the saves below.
				if(args.length == 3 && args[0].equalsIgnoreCase("admin")){
					if(args[1].equalsIgnoreCase("view")){
						if(openreportsConfig.contains(args[2])){
							player.sendMessage(ChatColor.GOLD + "Player: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".name"));
							player.sendMessage(ChatColor.GOLD + "Reason: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".reason"));
							player.sendMessage(ChatColor.GOLD + "Reporter: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".reporter"));
							try {
								openreportsConfig.save(openreportsFile);
							} catch (IOException e) {
						    	e.printStackTrace();
						    }
							try {
								reviewedreportsConfig.save(reviewedreportsFile);
							} catch (IOException e) {
						    	e.printStackTrace();
						    }
						}else{
							player.sendMessage(ChatColor.RED + "This Report-ID does not Exist");
						}
						
				        saveConfig();
					}    
					if(args[1].equalsIgnoreCase("review")){
						if(openreportsConfig.contains(args[2])){
							// Fields are copied into the reviewed file under the same ID before
							// the open entry is removed, since they are read from the open file;
							// setting the ID to null drops the whole section.
							reviewedreportsConfig.set(args[2] + ".name", openreportsConfig.getString(args[2] + ".name"));
			            	reviewedreportsConfig.set(args[2] + ".reason", openreportsConfig.getString(args[2] + ".reason"));
			            	reviewedreportsConfig.set(args[2] + ".reporter", openreportsConfig.getString(args[2] + ".reporter"));
			            	openreportsConfig.set(args[2], null);
			            	player.sendMessage(ChatColor.GOLD + "Report has been reviewed.");
			            	try {
				                openreportsConfig.save(openreportsFile);
				            } catch (IOException e) {
				            	e.printStackTrace();
				            }
			            	try {
				                reviewedreportsConfig.save(reviewedreportsFile);
				            } catch (IOException e) {
				            	e.printStackTrace();
				            }
						}else{
			            	player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
			            	
			            }
						
						saveConfig();
					}
					if(args[1].equalsIgnoreCase("delete")){
						if(player.isOp()){
							if(openreportsConfig.contains(args[2])){
				            	// Deletion removes the entry from the open file only; nothing is
				            	// written to the reviewed file, so this ID no longer counts toward
				            	// getCurrentID unless it exists there.
				            	openreportsConfig.set(args[2], null);
				            	player.sendMessage(ChatColor.GOLD + "Report has been deleted.");
				            	try {
					                openreportsConfig.save(openreportsFile);
					            } catch (IOException e) {
					            	e.printStackTrace();
					            }
				            	try {
					                reviewedreportsConfig.save(reviewedreportsFile);
					            } catch (IOException e) {
					            	e.printStackTrace();
					            }
							}else{
				            	player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
				            	
				            }
							
							saveConfig();
						}    
					
				}
				}
		}
		}
		}
		}else{
			player.sendMessage(ChatColor.RED + "You don't have permission for this command!");
	    	}
		// Both report files are written after every corereport call, whichever branch ran.
		try {
				openreportsConfig.save(openreportsFile);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		try {
			reviewedreportsConfig.save(reviewedreportsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		// The report command also ends with false on its success path, as does every branch that
		// reaches here.
		return false;
	}
	/**
	 * Returns one more than the largest numeric key across both files, or 1 when both are empty;
	 * for example open keys {1,4} and reviewed {2} give 5. Every top-level key must parse as an
	 * integer, otherwise parseInt throws NumberFormatException.
	 */
	public int getCurrentID(){
		Set<String> keysO = openreportsConfig.getKeys(false);
		Set<String> keysR = reviewedreportsConfig.getKeys(false);
		
		int id;
		int currentMax = 1;
		
		for(String i : keysO){
			id = Integer.parseInt(i);
			// The >= test means an ID equal to the current candidate pushes it past that ID, so
			// the returned ID never matches an existing key.
			if (id >= currentMax){
				currentMax = id+1;
			}
		}
		for(String i : keysR){
			id = Integer.parseInt(i);
			if (id >= currentMax){
				currentMax = id+1;
			}
		}
		return currentMax;
	}
	

}
