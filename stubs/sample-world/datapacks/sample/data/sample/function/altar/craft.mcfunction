loot spawn ~ ~ ~ loot sample:relics/ancient_coin
kill @e[type=item,distance=..1]
