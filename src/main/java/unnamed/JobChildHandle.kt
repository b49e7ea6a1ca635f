/*
 * Abstract job-tree node that keeps its parent job and serves as a dispose handle.
 */
package unnamed

internal abstract class JobChildHandle(val job: JobParent) :JobNodeBase(),DisposeHandle{override fun dispose(){job as AbstractHolder;throw NullPointerException()}}
