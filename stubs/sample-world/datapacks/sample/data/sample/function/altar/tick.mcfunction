# An emerald dropped next to a gold nugget turns into an ancient coin.
execute as @e[type=item,nbt={Item:{id:"minecraft:emerald"}}] at @s if entity @e[type=item,distance=..1,nbt={Item:{id:"minecraft:emerald"}}] if entity @e[type=item,distance=..1,nbt={Item:{id:"minecraft:gold_nugget"}}] run function sample:altar/craft
