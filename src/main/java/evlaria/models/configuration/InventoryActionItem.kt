package evlaria.models.configuration

/** A mandatory action an inventory item still asks the driver for before its waypoint is done. */
class InventoryActionItem(item: TaskActionItem) :
    TaskActionItem(item.id, item.taskAction, item.rule, item.title, item.dataJson)
