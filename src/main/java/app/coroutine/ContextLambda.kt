package app.coroutine

import kotlinx.coroutines.flow.FlowCollector

/** Emits the first value that is not [NoChoice], or [NoChoice] when every value is. */
class ContextLambda : suspend (FlowCollector<Choice>, Array<Choice>) -> Unit
{
  override suspend fun invoke(
      collector: FlowCollector<Choice>,
      values: Array<Choice>)
  {
    val none = NoChoice
    // An empty array also yields NoChoice; matching uses equals, not identity.
    val choice =
        values.firstOrNull { !(it == none) } ?: none

    // Emits exactly once per call.
    collector.emit(choice)
  }
}
