/*
 * Registers CDI as a library-based framework under the Java EE group in the framework-support
 * wizard. When the user leaves the "Create beans.xml" box selected, it also writes a beans.xml
 * from a J2EE file template. The configurable made by the provider shows that checkbox. Its
 * addSupport defers the work until the project is initialized, then picks WEB-INF under the "Web"
 * facet's roots or, if there is none, META-INF under a source root. The resulting URL becomes a
 * local path, and createBeansXmlInWriteCommandAction writes the file only if it does not exist
 * yet.
 */
package com.intellij.cdi.config;

import com.intellij.cdi.actions.CreateBeansXmlAction;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.framework.FrameworkGroup;
import com.intellij.framework.addSupport.FrameworkSupportInModuleConfigurable;
import com.intellij.framework.addSupport.FrameworkSupportInModuleProvider;
import com.intellij.framework.library.DownloadableLibraryService;
import com.intellij.framework.library.LibraryBasedFrameworkSupportProvider;
import com.intellij.framework.library.LibraryBasedFrameworkType;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.javaee.framework.JavaeeFrameworkGroup;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableModelsProvider;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.libraries.CustomLibraryDescription;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents "CDI" item in project wizard dialog
 */
public class CdiFrameworkType extends LibraryBasedFrameworkType {
    protected CdiFrameworkType() {
        // "CDI" is the framework id, and CdiLibraryType is the library type that later calls to
        // getLibraryTypeClass() return for the provider and the library description.
        super("CDI", CdiLibraryType.class);
    }

    @NotNull
    public String getPresentableName() {
        return CdiBundle.message("cdi.jsr.name");
    }

    @Nullable
    public FrameworkGroup<?> getParentGroup() {
        // Puts the CDI item inside the Java EE group of the wizard tree rather than at the top
        // level.
        return JavaeeFrameworkGroup.INSTANCE;
    }

    @NotNull
    public FrameworkSupportInModuleProvider createProvider() {
        return new LibraryBasedFrameworkSupportProvider(this, getLibraryTypeClass()) {
            @NotNull
            @Override
            public FrameworkSupportInModuleConfigurable createConfigurable(@NotNull FrameworkSupportModel model) {
                return new MyGenerateConfigurable();
            }

            @Override
            public List<FrameworkDependency> getDependenciesFrameworkIds() {
                // The "web" framework is an optional dependency, so CDI can be added without it;
                // addSupport handles both cases by checking for a web facet.
                return Collections.singletonList(FrameworkDependency.optional("web"));
            }

        };
    }

    @Nullable
    private static String getWebInfPath(@NotNull WebFacet webFacet) {
        // Prefers the first web root whose directory already holds a WEB-INF child; with roots A
        // (no WEB-INF) and B (has WEB-INF), the result is B's URL + "/WEB-INF/".
        for (WebRoot root : webFacet.getWebRoots()) {
            VirtualFile webFolder = root.getFile();
            if (webFolder != null && webFolder.findChild("WEB-INF") != null) {
                return root.getDirectoryUrl() + "/WEB-INF/";
            }
        }
        // If no root has WEB-INF, the first root's URL is used anyway; null is returned only when
        // the facet has no web roots at all.
        return webFacet.getWebRoots().isEmpty() ? null : webFacet.getWebRoots().get(0).getDirectoryUrl() + "/WEB-INF/";
    }

    @Nullable
    private static String getMetaInfPath(@NotNull ModifiableRootModel rootModel) {
        final VirtualFile[] sourceRoots = rootModel.getSourceRoots();
        String metaInf = null;
        // metaInf is overwritten for each root and the loop stops at the first root that has
        // META-INF; if none has it, the last root's path is returned (roots s1 and s2 without
        // META-INF give s2 + "/META-INF/"), and null only if there are no source roots.
        for (VirtualFile sourceRoot : sourceRoots) {
            String url = sourceRoot.getUrl();
            metaInf = url + "/META-INF/";
            if (sourceRoot.findChild("META-INF") != null) {
                break;
            }
        }
        return metaInf;
    }

    /**
     * Takes a local file-system path; file creation and the VFS save run inside a write command
     * action, which VFS modifications require.
     */
    private static void createBeansXmlInWriteCommandAction(@NotNull final Module module, @NotNull final String path) {
        new WriteCommandAction.Simple(module.getProject()) {
            @Override
            protected void run() {
                try {
                    File beansXml = new File(FileUtil.toSystemDependentName(path));
                    // An existing beans.xml is left untouched, so adding support again never
                    // overwrites its content.
                    if (!beansXml.exists()) {
                        FileTemplate fileTemplate =
                            FileTemplateManager.getInstance().getJ2eeTemplate(CreateBeansXmlAction.chooseFileTemplate(module));
                        if (fileTemplate != null) {
                            FileUtil.createIfDoesntExist(beansXml);
                            // The refresh lets the VFS see the file just created through java.io
                            // before text is saved through it.
                            VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(beansXml);
                            if (file != null) {
                                String text = fileTemplate.getText();
                                VfsUtil.saveText(file, text);
                            }
                        }
                    }
                } catch (IOException e) {
                    // I/O failures are shown in an error dialog titled with the framework name
                    // instead of being thrown.
                    Messages.showErrorDialog(module.getProject(), e.getMessage(), CdiBundle.message("cdi.framework.name"));
                }
            }
        }.execute();
    }

    private class MyGenerateConfigurable extends FrameworkSupportInModuleConfigurable {
        /**
         * Read in addSupport to decide whether beans.xml is generated.
         */
        private JCheckBox myCreateBeansXml;

        private MyGenerateConfigurable() {
            myCreateBeansXml = new JCheckBox("Create beans.xml");
        }

        public JComponent createComponent() {
            JPanel panel = new JPanel(new GridBagLayout());
            // gridy RELATIVE, weightx 1.0, anchor NORTHWEST and fill NONE keep the checkbox at the
            // top left at its natural size.
            GridBagConstraints gc = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            panel.add(myCreateBeansXml, gc);
            // Re-selected every time the component is built, so generation is on by default.
            myCreateBeansXml.setSelected(true);
            return panel;
        }

        public void addSupport(@NotNull final Module module, @NotNull final ModifiableRootModel rootModel,
                               @NotNull final ModifiableModelsProvider modifiableModelsProvider) {
            Project project = module.getProject();
            if (myCreateBeansXml.isSelected()) {
                // Deferred until the project is initialized, so the facet model and source roots
                // are read at that time rather than when addSupport is called.
                StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
                    public void run() {
                        WebFacet webFacet =
                            modifiableModelsProvider.getFacetModifiableModel(module).findFacet(WebFacet.ID, "Web");
                        String metaInf;
                        if (webFacet != null) {
                            metaInf = getWebInfPath(webFacet);
                        } else {
                            metaInf = getMetaInfPath(rootModel);
                        }
                        if (metaInf != null) {
                            // Both path helpers end the URL with "/", so this yields
                            // ".../WEB-INF/beans.xml" or ".../META-INF/beans.xml".
                            metaInf += "beans.xml";
                            final String path = VfsUtilCore.urlToPath(metaInf);
                            createBeansXmlInWriteCommandAction(module, path);
                        }
                    }
                });
            }
        }

        public CustomLibraryDescription createLibraryDescription() {
            // Describes the library for the CDI library type so the wizard can offer it for
            // download.
            return DownloadableLibraryService.getInstance().createDescriptionForType(getLibraryTypeClass());
        }
    }
}
