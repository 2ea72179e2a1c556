/*
 * Starts processes through CDT's spawner ProcessFactory. Each exec overload passes its command,
 * environment and working directory unchanged to the matching method of that factory.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

public class SpawnerProcessFactory implements IProcessFactory {

  /**
   * Fetched once in the constructor, so every exec on one instance goes through the same factory
   * object.
   */
  private final ProcessFactory factory;

  public SpawnerProcessFactory() {
    this.factory = ProcessFactory.getFactory();
  }

  @Override
  public Process exec(String[] command, String[] environment, File workingDir) throws IOException {
    return factory.exec(command, environment, workingDir);
  }

  @Override
  public Process exec(String[] command, String[] environment) throws IOException {
    return factory.exec(command, environment);
  }

  @Override
  public Process exec(String[] command) throws IOException {
    return factory.exec(command);
  }

  @Override
  public Process exec(String command, String[] environment, File workingDir) throws IOException {
    return factory.exec(command, environment, workingDir);
  }

  @Override
  public Process exec(String command, String[] environment) throws IOException {
    return factory.exec(command, environment);
  }

  @Override
  public Process exec(String command) throws IOException {
    return factory.exec(command);
  }

}
