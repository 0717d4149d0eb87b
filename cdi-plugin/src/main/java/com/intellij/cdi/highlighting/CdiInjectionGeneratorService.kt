package com.intellij.cdi.highlighting

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** The project's scope of the commands that generate CDI injections, cancelled when the project closes. */
class CdiInjectionGeneratorService : Disposable {
  /**
   * SupervisorJob keeps one failed command from cancelling others sharing the scope.
   */
  val scope: CoroutineScope = CoroutineScope(SupervisorJob())

  /**
   * Cancels commands still running when disposed.
   */
  override fun dispose() = scope.cancel()

  companion object {
    fun getInstance(project: Project): CdiInjectionGeneratorService = project.getService(CdiInjectionGeneratorService::class.java)
  }
}
