@echo off
rem Starts the tray manager of the BelroRel Kofax service
cd /d "INSTALL_PATH"
start "BelroRel Kofax Manager" javaw -cp "conf;lib\*" com.belrorel.kofax.gui.Tray "INSTALL_PATH"
