@echo off
rem Makes the BelroRel Kofax service start with Windows, or no longer: service.bat install|uninstall
if "%1"=="uninstall" (
	schtasks /delete /tn "BelroRel Kofax" /f
) else (
	schtasks /create /tn "BelroRel Kofax" /sc onstart /ru SYSTEM /tr "\"INSTALL_PATH\bin\kofax.bat\" start" /f
)
