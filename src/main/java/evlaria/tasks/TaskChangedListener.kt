/*
 * Single-task change notifications default to the batch callback onTasksChanged.
 */
package evlaria.tasks

import evlaria.models.tasks.Task

interface TaskChangedListener {

    fun onTaskChanged(task: Task) {
        onTasksChanged(listOf(task))
    }
    
    fun onTasksChanged(tasks: Collection<Task>)
}
