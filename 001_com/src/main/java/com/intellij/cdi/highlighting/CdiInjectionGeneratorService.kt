package com.intellij.cdi.highlighting

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** The project's scope of the commands that generate CDI injections. */
class CdiInjectionGeneratorService {
  val scope: CoroutineScope = CoroutineScope(SupervisorJob())

  companion object {
    fun getInstance(project: Project): CdiInjectionGeneratorService = project.getService(CdiInjectionGeneratorService::class.java)
  }
}
